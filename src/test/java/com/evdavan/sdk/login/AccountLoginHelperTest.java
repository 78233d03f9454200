/*
 * Tests AccountLoginHelper against the stub server and the local account database. The tests cover
 * quick start creating and then reusing a guest account, and a saved account whose token the
 * server rejects.
 */
package com.evdavan.sdk.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginHelperTest {

    @Rule
    public final StubServer server = new StubServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The local account database, where login results are saved and checked.
     */
    private final com.evdavan.sdk.db.AccountManager2 accounts = com.evdavan.sdk.db.AccountManager2.getInstance(context);

    /**
     * 快速开始：没有本地账号时建一个游客账号，存为当前账号；再次快速开始沿用这个游客账号
     */
    @Test
    public void quickStartCreatesGuestAccountOnceAndMakesItCurrent() {
        // The result is compared as a short. Here 1 marks a successful quick start, and in the
        // stale-token test 0 marks a failed login.
        assertEquals(1, (short) AccountLoginHelper.loginCurrentAccount(context));
        Account guest = accounts.getCurrentLoginAccount();
        // Platform -1 is how the guest account is stored.
        assertEquals(-1, guest.getPlatform());
        assertEquals(guest.getToken(), SdkCore.getInstance().getAccount(context).getToken());

        // The current account is cleared, so the second quick start must find the guest in the
        // local store. A matching userId shows no second guest was created.
        SdkCore.getInstance().setAccount(null);
        assertEquals(1, (short) AccountLoginHelper.loginCurrentAccount(context));
        assertEquals(guest.getUserId(), SdkCore.getInstance().getAccount(context).getUserId());
    }

    /**
     * 保存的正式账号 token 已失效（10004）：登录失败，本地 token 被清空
     */
    @Test
    public void storedAccountWithInvalidTokenFailsAndLosesToken() {
        // The saved account has userId 99 with a token the stub server does not accept.
        Account stale = new Account();
        stale.setUserId(99);
        stale.setToken("stale");
        stale.setPlatform((short) 0);
        accounts.saveAccount(stale);

        assertEquals(0, (short) AccountLoginHelper.loginAccount(context, stale));
        // After the failed login, the stored token for 99 reads as the empty string.
        assertEquals("", accounts.getToken(99));
    }
}
