/*
 * Shows whether the signed-in account is bound to the sina and qq platforms, and lets the user
 * bind or unbind each one. onInitData registers this fragment as an account listener, and onDetach
 * removes it. Each onResume runs RefreshBindInfoTask, which fetches bind info from the server,
 * saves it on the current account and notifies listeners, so onAccountDataUpdate redraws the rows
 * through refreshBindState. Tapping an unbound row opens the login activity for that platform, and
 * the remove buttons run UnbindTask, which clears the local flag and redraws. The platform codes
 * are 2 for sina and 0 for qq throughout.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 绑定第三方平台
 */
public class BindThirdPlatformFragment extends BaseFragment2 implements AccountManager2.AccountListener{
    @Binding(name = "lib_rl_sina", description = "id")
    private RelativeLayout sinaLayout;
    @Binding(name = "lib_rl_qq", description = "id")
    private RelativeLayout qqLayout;
    @Binding(name = "lib_sina_bind_info", description = "id")
    private TextView sinaBindInfo;
    @Binding(name = "lib_qq_bind_info", description = "id")
    private TextView qqBindInfo;
    @Binding(name = "lib_sina_unbind", description = "id")
    private TextView sinaUnbindView;
    @Binding(name = "lib_qq_unbind", description = "id")
    private TextView qqUnbindView;
    @Binding(name = "lib_sina_removebind", description = "id")
    private Button sinaRemoveBindButton;
    @Binding(name = "lib_qq_removebind", description = "id")
    private Button qqRemoveBindButton;

    /**
     * Cached in onInitData; only RefreshBindInfoTask reads it, as the argument passed to
     * notifyAccountUpdate.
     */
    private Account account;

    @Override
    protected void onInitTitle(boolean showBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindThirdPlatformFragment_1"));
    }

    @Override
    protected View onInitView(View viewByLayout) {
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind_third_platform",
                "layout"), null);
        // Injection fills the @Binding fields from rootView, so it has to run before
        // refreshBindState and the listener setup below touch them.
        ViewInjector.inject(this, rootView);

        refreshBindState();

        sinaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // bindInfo stays null until refreshBindState finds an account carrying bind info.
                // Taps before then, and taps on a row that is already bound, do nothing.
                if (bindInfo == null || bindInfo.isSinaBind()) {
                    return;
                }
                // 2: sina
                SdkCore.getInstance().startLoginActivity(mContext, (short) 2, null);
            }

        });

        qqLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bindInfo == null || bindInfo.isQQBind()) {
                    return;
                }
                // 0: qq
                SdkCore.getInstance().startLoginActivity(mContext, (short) 0, null);
            }
        });

        sinaRemoveBindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network the tap is dropped here and no task is started.
                if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    return;
                }
                // The type code passed here decides which flag UnbindTask.onSuccess clears.
                new UnbindTask(mContext, (short) 2).execute();
            }
        });

        qqRemoveBindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    return;
                }
                new UnbindTask(mContext, (short) 0).execute();
            }
        });

        return rootView;
    }

    @Override
    protected void onInitData() {
        AccountManager2.getInstance().addAccountListener(this);
        account = mCorePlatform.getAccount(mContext);
    }

    /**
     * Package-private and shared: refreshBindState sets it from the current account, the row click
     * handlers read it, and UnbindTask changes it and writes it back onto the account.
     */
    BindInfo bindInfo;

    private void refreshBindState() {
        // The account is read from the platform on each call, not from the cached account field.
        Account acc = mCorePlatform.getAccount(mContext);
        // With no account, both the views and bindInfo are left unchanged. With an account that
        // has no bind info, bindInfo becomes null and the views are left as they were.
        if (acc != null) {
            bindInfo = acc.getBindInfo();
            if (bindInfo == null) {
                return;
            }
            if (bindInfo.isSinaBind()) {

                // A bound row shows the bound label followed by the platform nickname, or just the
                // label when the nickname is empty, and swaps the unbound hint for the remove
                // button. The else branch does the reverse.
                sinaBindInfo.setText(getResString("BindThirdPlatformFragment_2")
                        + (TextUtils.isEmpty(bindInfo.getSinaNickname()) ? "" : bindInfo.getSinaNickname()));
                sinaUnbindView.setVisibility(View.GONE);
                sinaRemoveBindButton.setVisibility(View.VISIBLE);
            } else {
                sinaBindInfo.setText(getResString("BindThirdPlatformFragment_3"));
                sinaUnbindView.setVisibility(View.VISIBLE);
                sinaRemoveBindButton.setVisibility(View.GONE);
            }
            if (bindInfo.isQQBind()) {
                qqBindInfo.setText(getResString("BindThirdPlatformFragment_2")
                        + (TextUtils.isEmpty(bindInfo.getQQNickName()) ? "" : bindInfo.getQQNickName()));
                qqUnbindView.setVisibility(View.GONE);
                qqRemoveBindButton.setVisibility(View.VISIBLE);
            } else {
                qqBindInfo.setText(getResString("BindThirdPlatformFragment_4"));
                qqUnbindView.setVisibility(View.VISIBLE);
                qqRemoveBindButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Calls queryByType in doInBackground with the stored type code, then updates the local bind
     * state in onSuccess.
     */
    final class UnbindTask extends StandardResultTask {
        private short bindType;

        public UnbindTask(Context context, short bindType) {
            super(context, getResString("BindThirdPlatformFragment_5"));
            this.bindType = bindType;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient client = new ApiClient(mContext);
            return client.queryByType(mCorePlatform.getAccount(mContext), bindType);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {

            // Shows the server message when there is one, otherwise a local success string.
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.show(mContext, result.getMessage());
            } else {
                ToastUtil.show(mContext, getResString("BindThirdPlatformFragment_6"));
            }
            // Only the flag for the unbound platform is cleared; any code other than 2 or 0 leaves
            // both flags as they were.
            switch (bindType) {
                case 2:
                    bindInfo.setSinaBind(false);
                    break;
                case 0:
                    bindInfo.setQQBind(false);
                    break;
                default:
                    break;
            }
            // The changed bindInfo is written onto the current account and saved before
            // refreshBindState redraws the rows. With no current account nothing is saved.
            Account account = mCorePlatform.getAccount(mContext);
            if (account != null) {
                account.setBindInfo(bindInfo);
                AccountManager2.getInstance().saveCurrentAccount(mContext, account);
            }
            refreshBindState();
        }
    }

    /**
     * Loads the latest bind info without a visible message each time the fragment resumes.
     */
    private final class RefreshBindInfoTask extends StandardResultTask {

        public RefreshBindInfoTask() {
            super(mContext, "", false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(mContext);
            return apiClient.getBindInfo(mCorePlatform.getAccount(mContext));
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // sina/qq bind state
            BindInfo bindInfoTemp = (BindInfo) result.getResult();
            // The fetched bind info replaces the account's, is saved, and listeners are notified.
            // This fragment is one of those listeners, so its onAccountDataUpdate redraws the
            // rows. With no current account nothing is saved or notified.
            Account account = mCorePlatform.getAccount(mContext);
            if (account != null) {
                account.setBindInfo(bindInfoTemp);
                AccountManager2.getInstance().saveCurrentAccount(mContext, account);
                AccountManager2.getInstance().notifyAccountUpdate(BindThirdPlatformFragment.this.account);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("BindThirdPlatformFragment", "onResume");
        // Runs on every resume, including the return from the login activity opened by a row tap,
        // so a binding made there is fetched and shown.
        new RefreshBindInfoTask().execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onInitData, so the manager no longer calls back into a
        // detached fragment.
        AccountManager2.getInstance().removeAccountListener(this);
    }

    @Override
    public void onAccountDataUpdate(Account acnt) {
        refreshBindState();
    }
}
