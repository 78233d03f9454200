package com.evdavan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityStartTest {

	/** 游戏调用 loginForGame，玩家在登录界面点“快速开始”：Unity 收到登录成功，当前帐号是服务器新建的游客 */
	@Test
	public void quickStartSendsLoginSuccessToUnity() throws Exception {
		UnityBaseActivity game = UnityStart.startGame();
		Activity login = UnityStart.next(game);
		assertTrue(login instanceof ActivityStartAccount);
		Screen.tap(login, "lib_quick_start_layout");
		assertEquals("[Main Camera.onLoginSuccess(loginSuccess)]", UnityPlayer.SENT_MESSAGES.toString());
		JsonObject guest = Screen.server.getStore().byToken(game.getCurrentAccountToken());
		assertEquals(guest.get("userId").getAsString(), game.getCurrentAccountUserId());
		assertEquals(guest.get("nickname").getAsString(), game.getCurrentAccountNickname());
		assertEquals(2, game.getLoginStatus());
		assertTrue(login.isFinishing());
	}
}
