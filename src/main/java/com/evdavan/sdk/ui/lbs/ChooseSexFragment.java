/*
 * Lets the user pick a sex and sends it to the server, then moves on to the nearby-user locating
 * screen. Each choice row starts a SetSexTask with the current account. The task's background step
 * calls ApiClient.setSex. Its onSuccess then updates the account object, hands it to the core
 * platform and writes it through AccountManager2, and it switches to NearbyLocateFragment only if
 * that write reports true.
 */
package com.evdavan.sdk.ui.lbs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class ChooseSexFragment extends BaseFragment2 {
    @Binding(name = "choose_boy", type = "id")
    private LinearLayout chooseBoy;
    @Binding(name = "choose_girl", type = "id")
    private LinearLayout chooseGirl;


    @Override
    protected void onInitTitle(boolean isLandscape) {
        // The title is set up in landscape style whatever isLandscape was passed in.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_nearby_user"));
    }

    @Override
    protected View onInitView(View view) {
        View v = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_choose_sex"), null);
        ViewInjector.inject(this, v);
        // The boy row passes true and the girl row passes false as isBoy; the account is read at
        // tap time, not when the view is built.
        chooseBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetSexTask(getActivity(),mCorePlatform.getAccount(getActivity()),true).execute();
            }
        });
        chooseGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetSexTask(getActivity(),mCorePlatform.getAccount(getActivity()),false).execute();
            }
        });
        return v;
    }

    /**
     * Carries the chosen sex and the account object it applies to, so onSuccess updates that same
     * object after the server call.
     */
    final class SetSexTask extends StandardResultTask {

        private boolean isBoy;

        private Account account;

        public SetSexTask(Context context,Account a , boolean isBoy) {
            super(context, "正在设置性别，请稍候...");
            this.isBoy = isBoy;
            this.account = a;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the main thread; the returned object is what the StandardResultTask base
            // turns into the onSuccess or onFailure call.
            return new ApiClient(ChooseSexFragment.this.mContext).setSex(account,isBoy);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            super.onSuccess(result);
            ToastUtil.show(ChooseSexFragment.this.mContext, "设置成功！");
            // Sex is stored as the text "true" or "false", the same strings NearbyUserAdapter
            // compares against to pick the boy or girl icon.
            account.setSex(Boolean.toString(isBoy));
            mCorePlatform.setAccount(account);
            boolean b = AccountManager2.getInstance(ChooseSexFragment.this.mContext).updateEmailSecondary(account);
            // If the local write returns false the screen stays here, even though the server call
            // and the platform account update already succeeded.
            if (b) {
                switchFragment(NearbyLocateFragment.class, null);
            }
        }
    }
}
