/*
 * Runs the SDK's account sign-in flows over ApiClient: guest sign-in, automatic sign-in with a
 * cached token, sign-in with a stored or given account, and password sign-in. It also saves an
 * account after a check and routes to the login or activation screens. Each path that saves an
 * account does so only after checkToken answers code 0, and most then replace it with the profile
 * from getUserInfo. Lookups use the db package's AccountManager2, while saves and removals use
 * this package's AccountManager2. Sign-in methods return Short 1 on success and 0 otherwise.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.login.ActivityGameActivate;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.LocalLoginFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.util.DeviceUtil2;

/**
 * Exposes only static methods; the singleton instance holds no state.
 */
public final class AccountLoginHelper {

    private static final AccountLoginHelper INSTANCE = new AccountLoginHelper();

    private AccountLoginHelper() {
    }

    public static AccountLoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a server-side guest account and checks its token. On code 0 it stores the account
     * with platform -1 both as the current account and as the cached guest, then returns 1;
     * otherwise it returns 0.
     */
    private static Short loginAsGuest(Context context) {
        Short result = 0;
        ApiClient apiClient = new ApiClient(context);
        String deviceId = null;
        try {
            // A failure to read the id is only printed; a null or empty id then leads to
            // createDeviceId.
            deviceId = DeviceUtil2.getDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            DeviceUtil2.createDeviceId(context);
        }
        // The guest account is created even when the device id could not be read or created.
        Account ac = apiClient.createGuestAccount().getResult();
        StandardBaseResult login = apiClient.checkToken(ac);
        if (ac != null && login.getCode() == 0) {
            ac.setPlatform((short) -1);
            AccountManager2.getInstance().saveCurrentAccount(context, ac);

            // 缓存游客账号
            AccountManager2.getInstance().saveGuestAccount(context, ac);
            result = 1;
        }
        return result;
    }


    /**
     * 必须在子线程中运行
     */
    public static Short autoLogin(Context context) {
        Short result = 0;
        // Starts from the db's current login account; with no account or an empty token nothing is
        // sent and 0 is returned.
        Account ac = com.evdavan.sdk.db.AccountManager2.getInstance(context).getCurrentLoginAccount();
        ApiClient apiClient = new ApiClient(context);
        if (ac != null && !TextUtils.isEmpty(ac.getToken())) {
            StandardBaseResult login = apiClient.checkToken(ac);
            boolean isOk = false;
            if (login.getCode() == 0) {
                // The account is set on SdkCore before getUserInfo runs, so SdkCore holds it even
                // if the profile fetch then fails and 0 is returned.
                SdkCore.getInstance().setAccount(ac);
                StandardBaseResult<Account> sr = apiClient.getUserInfo(ac);
                if (sr.getCode() == 0 && sr.getResult() != null) {
                    AccountManager2.getInstance().saveCurrentAccount(context, sr.getResult());
                    isOk = true;
                }

            } else if (login.getCode() == 10004) {
                // Code 10004 removes the stored account; any other failed check keeps it.
                AccountManager2.getInstance().removeAccount(context, ac);
            }

            if (isOk) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * 使用已经在本地缓存的账号登录
     */
    public static Short loginCurrentAccount(Context context) {
        // Falls back to a new guest sign-in when the db holds no temp account.
        Account ac = com.evdavan.sdk.db.AccountManager2.getInstance(context).getTempAccount();
        if (ac == null) {
            return loginAsGuest(context);
        } else {
            return loginStoredAccount(context, ac);
        }
    }

    // 使用指定的账号登录
    public static Short loginAccount(Context context, final Account acc) {
        return loginStoredAccount(context, acc);
    }

    /**
     * Needs a non-null ac, since the token is read from the db by ac's user id. An empty cache
     * with platform -1 goes to guest sign-in, and an empty cache otherwise gives 0. An accepted
     * cached token saves ac, then saves the fetched profile and returns 1, or returns 0 with ac
     * still saved.
     */
    private static Short loginStoredAccount(Context context, Account ac) {
        Short result = 0;
        ApiClient apiClient = new ApiClient(context);

        String authCache = com.evdavan.sdk.db.AccountManager2.getInstance(context).getToken(ac.getUserId());
        if (TextUtils.isEmpty(authCache)) {
            if (ac.getPlatform() == -1) {
                return loginAsGuest(context);
            }

        } else {
            ac.setToken(authCache);
            StandardBaseResult login = apiClient.checkToken(ac);
            if (login.getCode() == 0) {
                AccountManager2.getInstance().saveCurrentAccount(context, ac);
                // The profile is requested for whatever account SdkCore reports at this point, not
                // for ac directly.
                StandardBaseResult<Account> sr = apiClient.getUserInfo(SdkCore.getInstance().getAccount(context));
                if (sr.getCode() == 0 && sr.getResult() != null) {
                    AccountManager2.getInstance().saveCurrentAccount(context, sr.getResult());
                    return 1;
                }

            } else if (ac.getPlatform() == -1) {
                // A rejected guest token is replaced by a new guest account. This branch comes
                // before the 10004 check, so a guest account is never removed here.
                return loginAsGuest(context);
            } else if (login.getCode() == 10004) {
                AccountManager2.getInstance().removeAccount(context, ac);
            }
        }
        return result;
    }

    public static void openLoginScreen(Context context) {
        // Bind type 1 opens local login in a new task, 2 opens third-party login and 0 opens the
        // start-account screen. Case 0 falls into default, which adds nothing, and any other value
        // opens no screen.
        int type = SdkCore.getInstance().getBindType();
        switch (type) {
            case 1:
                ActivityLogin.startFragmentNewTask(context, LocalLoginFragment.class);
                break;
            case 2:
                ActivityLogin.startFragment(context, ThirdLoginFragment.class);
                break;
            case 0:
                ActivityStartAccount.start(context);
            default:
                break;
        }
    }

    public static void checkActivation(Context context) {
        // With no current account nothing happens; an inactive account opens the activation
        // screen, and an active one goes to SdkCore.login.
        Account account = SdkCore.getInstance().getAccount(context);
        if (account != null) {
            if (!account.getActiveState()) {
                context.startActivity(new Intent(context, ActivityGameActivate.class));
            } else {
                SdkCore.getInstance().login(context);
            }
        }
    }

    public static StandardBaseResult<Account> loginByPassword(Context context, String username, String password) {
        ApiClient apiClient = new ApiClient(context);
        // Code 0 here only means the credentials were accepted; the returned token is then checked
        // separately.
        StandardBaseResult<Account> r = apiClient.login(username, password);
        if (r.getCode() == 0) {
            Account account = r.getResult();
            StandardBaseResult login = apiClient.checkToken(account);
            if (login.getCode() == 0) {
                AccountManager2.getInstance().saveCurrentAccount(context, account);
            } else {
                // A failed token check is reported as 10004, the code on which other methods here
                // remove a stored account, and nothing is saved.
                r.setCode(10004);
            }
        }

        return r;
    }

    /**
     * 校验账号并保存
     */
    public static StandardBaseResult verifyAndSaveAccount(Context context, Account ac, Short type) {
        ApiClient apiClient = new ApiClient(context);
        // The return value is this token check, so a failed profile fetch below still reports code
        // 0 with ac saved as current.
        StandardBaseResult login = apiClient.checkToken(ac);
        if (login.getCode() == 0) {
            // The platform is set only after a passing check; platform -1 is the value
            // loginStoredAccount treats as a guest.
            ac.setPlatform(type);
            AccountManager2.getInstance().saveCurrentAccount(context, ac);
            StandardBaseResult<Account> sr = apiClient.getUserInfo(SdkCore.getInstance().getAccount(context));
            if (sr.getCode() == 0 && sr.getResult() != null) {
                AccountManager2.getInstance().saveCurrentAccount(context, sr.getResult());
            }
        }
        return login;
    }
}
