/*
 * Keeps the logged-in account consistent across three places: the persisted account store (the
 * db-layer AccountManager2), the in-memory account held by SdkCore, and UI listeners registered on
 * this singleton. Static helpers save, sign out or prune stored accounts. The two nested tasks
 * call the server to change the nickname or avatar. On success each writes the new value to the
 * store, updates the SdkCore account, notifies account listeners and reports a code to the
 * caller's listener.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AccountManager2 {

    public interface AccountListener {

        void onAccountDataUpdate(Account account);
    }

    public interface RefreshListener2 {

        void onRefresh();
    }

    private static final AccountManager2 INSTANCE = new AccountManager2();
    /**
     * Registered listeners, called in registration order; add and remove ignore null and keep each
     * listener at most once (by equals). A listener must not add or remove listeners from inside
     * its callback, because the ArrayList iterator in the notify methods would then throw
     * ConcurrentModificationException.
     */
    private List<AccountListener> accountListeners = new ArrayList<AccountListener>();
    private List<RefreshListener2> refreshListeners = new ArrayList<RefreshListener2>();

    private AccountManager2() {
    }

    /**
     * Reads the account flagged as last logged in from the persisted store, not the in-memory copy
     * held by SdkCore, so the two can differ until saveCurrentAccount or a task writes both.
     */
    public static Account getAccount(Context context) {
        return com.evdavan.sdk.db.AccountManager2.getInstance(context).getLastLoginAccount();
    }

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    public final void addAccountListener(AccountListener l) {
        if (l != null && !this.accountListeners.contains(l)) {
            this.accountListeners.add(l);
        }
    }

    public final void addRefreshListener(RefreshListener2 l) {
        if (l != null && !this.refreshListeners.contains(l)) {
            this.refreshListeners.add(l);
        }
    }

    /**
     * 保存当前登陆账号
     */
    public static void saveCurrentAccount(Context context, Account account) {
        // The flag is set before both writes so the in-memory and the stored copy carry it;
        // account must be non-null or this line throws.
        account.setIsCurrentLoginAccount((short) 1);
        SdkCore.getInstance().setAccount(account);
        com.evdavan.sdk.db.AccountManager2.getInstance(context).saveAccount(account);
    }

    /**
     * 通知监听者账号数据已更新
     */
    public final void notifyAccountUpdate(Account account) {
        final Iterator<AccountListener> iterator = this.accountListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAccountDataUpdate(account);
        }
    }

    public final void notifyRefresh() {
        final Iterator<RefreshListener2> iterator = this.refreshListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRefresh();
        }
    }

    public final void removeAccountListener(AccountListener l) {
        if (l != null && this.accountListeners.contains(l)) {
            this.accountListeners.remove(l);
        }
    }

    public final void removeRefreshListener(RefreshListener2 l) {
        if (l != null && this.refreshListeners.contains(l)) {
            this.refreshListeners.remove(l);
        }
    }

    /**
     * 检测昵称格式是否合法
     */
    public static boolean checkNickname(Context context, String name, String oldName) {
        // Checks run in order (empty, unchanged, length), and the first one that fails shows its
        // toast and returns false.
        if (StringUtil2.isEmpty(name)) {
            ToastUtil.show(context, "昵称不能为空！");
            return false;
        } else {
            if (name.equals(oldName)) {
                ToastUtil.show(context, "请修改昵称！");
                return false;
            } else {
                try {
                    // Length is counted in GBK bytes with inclusive bounds 4 to 16, so a CJK
                    // character counts as two: "abc" is 3 bytes and is rejected, two Chinese
                    // characters are 4 bytes and pass, 17 ASCII letters are rejected.
                    if (name.getBytes("GBK").length < 4 || name.getBytes("GBK").length > 16) {
                        ToastUtil.show(context, "昵称的长度必须为4-16个字符！");
                        return false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
    }

    /**
     * 注销账号，清除其token
     */
    public static void removeAccount(final Context context, Account account) {
        if (account != null) {

            // The token is cleared on the caller's own object before anything else, so the
            // caller's reference also loses it.
            account.setToken("");
            // 仅当该账号为当前登录账号时，才更新内存中的account
            Account current = com.evdavan.sdk.db.AccountManager2.getInstance(context).getCurrentLoginAccount();
            // Matching is by user id; signing out a stored account that is not the current login
            // leaves the SdkCore session untouched.
            if (current != null && account.getUserId() == current.getUserId()) {
                SdkCore.getInstance().setAccount(account);
            }
            com.evdavan.sdk.db.AccountManager2.getInstance(context).setTokenError(account);
        }
    }

    /**
     * 缓存游客账号：只保留该游客账号，删除其余临时账号
     */
    public static void saveGuestAccount(final Context context, Account account) {
        // The account itself is not written here; only the store's temporary-account cleanup is
        // called with its user id.
        com.evdavan.sdk.db.AccountManager2.getInstance(context).deleteTempAccount(account.getUserId());
    }

    /**
     * Background task that sends a nickname change for one account and reports 0 on success, 1 on
     * failure and 2 if the progress dialog is cancelled. With a null account it marks itself
     * cancelled in the constructor, since doInBackground dereferences the account.
     */
    public static final class ModifyNickTask extends StandardResultTask {

        private Context context;
        private String nick;
        private Account account;
        private EvdavanPlatform.OnAccountListener listener;

        public ModifyNickTask(Context context, String nick, Account account, EvdavanPlatform.OnAccountListener listener) {
            super(context, "正在修改昵称...");
            this.context = context;
            this.nick = nick;
            this.account = account;
            this.listener = listener;
            if (this.account == null) {
                this.cancel(true);
            }
        }

        private void notifyResult(int result) {
            if (listener != null) {
                listener.onCallBack(result);
            }
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            ToastUtil.show(this.context, "昵称修改成功！");
            // The store is updated first, then the account object and SdkCore, and listeners are
            // notified last, so by the time they run they read the new nick.
            com.evdavan.sdk.db.AccountManager2.getInstance(context).updateNickName(account.getUserId(), nick);

            if (this.account != null) {
                account.setNick(this.nick);
                SdkCore.getInstance().setAccount(account);
                AccountManager2.getInstance().notifyAccountUpdate(this.account);
                notifyResult(0);
            } else {
                notifyResult(1);
            }
        }

        @Override
        protected final void onDialogCancel() {
            notifyResult(2);
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            notifyResult(1);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The token is read from the same account object at request time.
            return new ApiClient(this.context).updateNickname(this.account, this.nick, this.account.getToken());
        }
    }

    public static final class UploadAvatarTask extends StandardResultTask {

        private Context context;
        private String avatarPath;
        private Account account;
        private EvdavanPlatform.OnAccountListener listener;

        public UploadAvatarTask(Context context, String avatarPath, Account account, EvdavanPlatform.OnAccountListener listener) {
            super(context, "正在上传头像...");
            this.context = context;
            this.account = account;
            this.avatarPath = avatarPath;
            this.listener = listener;
            if (this.account == null) {
                this.cancel(true);
            }
        }

        private void notifyResult(int result) {
            if (listener != null) {
                listener.onCallBack(result);
            }
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            // The success payload is taken to be the new avatar URL; the update goes to the
            // current SdkCore account, not the account passed to the constructor.
            final String avatarUrl = (String) result.getResult();
            Account account = SdkCore.getInstance().getAccount(context);
            // An empty URL or no current account is reported as failure (code 1) even though the
            // server call succeeded.
            if (!StringUtil2.isEmpty(avatarUrl) && account != null) {

                com.evdavan.sdk.db.AccountManager2.getInstance(context).updateAvatar(account.getUserId(), avatarUrl);
                account.setAvatar(avatarUrl);
                SdkCore.getInstance().setAccount(account);
                AccountManager2.getInstance().notifyAccountUpdate(account);

                ToastUtil.show(this.context, "头像上传成功！");
                notifyResult(0);
            } else {
                ToastUtil.show(context, "头像上传失败！");
                notifyResult(1);
            }
        }

        @Override
        protected final void onDialogCancel() {
            notifyResult(2);
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            // The generic failure toast is shown only when the result carries no message.
            if (result != null && TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.show(context, "头像上传失败，请稍后再试！");
            }
            notifyResult(1);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return new ApiClient(context).uploadUserAvatar(this.account, this.avatarPath);
        }
    }
}
