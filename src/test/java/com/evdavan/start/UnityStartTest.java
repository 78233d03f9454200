/*
 * Checks the guest login path end to end. After startGame and next open the login screen, a single
 * tap on quick start must send Unity exactly one onLoginSuccess message. It must also leave the
 * game holding the account the server stored for the returned token, and leave the login screen
 * finishing.
 */
package com.evdavan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityStartTest {

	/** 像新装的游戏那样开始：同一进程里先前的测试登录过、存下的帐号不算 */
	@Before
	public void noSavedAccount() {
		AccountManager2 accounts = AccountManager2.getInstance(RuntimeEnvironment.getApplication());
		for (Account account : accounts.getAccountList()) {
			// Each saved account is deleted by its user id before the SDK's current account is
			// cleared.
			accounts.deleteAccount(account.getUserId());
		}
		SdkCore.getInstance().setAccount(null);
	}

	/** 游戏调用 loginForGame，玩家在登录界面点“快速开始”：Unity 收到登录成功，当前帐号是服务器新建的游客 */
	@Test
	public void quickStartSendsLoginSuccessToUnity() throws Exception {
		UnityBaseActivity game = UnityStart.startGame();
		Activity login = UnityStart.next(game);
		assertTrue(login instanceof ActivityStartAccount);
		Screen.tap(login, "lib_quick_start_layout");
		// The whole list is compared as a string, so any extra or repeated message to Unity fails
		// the test.
		assertEquals("[Main Camera.onLoginSuccess(loginSuccess)]", UnityPlayer.SENT_MESSAGES.toString());
		// The guest is looked up in the server's store by the token the game now holds, so userId
		// and nickname are checked against what the server created.
		JsonObject guest = Screen.server.getStore().byToken(game.getCurrentAccountToken());
		assertEquals(guest.get("userId").getAsString(), game.getCurrentAccountUserId());
		assertEquals(guest.get("nickname").getAsString(), game.getCurrentAccountNickname());
		assertEquals(2, game.getLoginStatus());
		assertTrue(login.isFinishing());
	}
}
