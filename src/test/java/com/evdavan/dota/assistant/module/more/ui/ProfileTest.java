/*
 * Checks the signed-in user's profile screen and the field checks of the profile editor, against
 * the stub server rule. Screens are opened, tapped and searched through UserSteps helpers that
 * take view ids as strings. Each saved value is verified both on screen and in the server's stored
 * profile, which is looked up by the current account's token. UserSteps.end runs after every test.
 */
package com.evdavan.dota.assistant.module.more.ui;

import static com.evdavan.dota.assistant.module.more.ui.UserSteps.back;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.quickStart;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.shows;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.start;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.tap;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.until;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

	@Rule
	public final StubServer server = new StubServer();

	@After
	public void tearDown() {
		UserSteps.end();
	}

	private JsonObject profile(Activity activity) {
		// Finds the server-side account by the token the client currently holds, then reads its
		// stored profile.
		return server.getStore().profile(server.getStore().byToken(AccountManager.getInstance().getCurrentAccount(activity).getToken()));
	}

	/** 在编辑界面输入并保存，返回编辑界面（格式不对时留在那里） */
	private static Activity edit(Activity info, String row, String value) throws Exception {
		// The editor uses the same nickNameEditText field whatever row it was opened for, and
		// top_rightBtn saves; the editor is returned so the caller can see whether it stayed open.
		Activity editor = tap(info, row);
		((EditText) view(editor, "nickNameEditText")).setText(value);
		tap(editor, "top_rightBtn");
		return editor;
	}

	/**
	 * 登录后点头像打开我的资料：性别在对话框里改；姓名、手机在编辑界面改，先按各自的格式检查，
	 * 通过后保存到服务器并回到资料界面显示新值
	 */
	@Test
	public void viewAndEditProfile() throws Exception {
		final Activity main = start(MainTabActivity.class);
		tap(main, "more_btn");
		// The first avatar tap, made while signed out, opens sign-in, where quickStart completes a
		// login.
		quickStart(tap(main, "user_avatar_imageView"));
		// The profile loads asynchronously after login, and the second avatar tap only opens the
		// details once it is present.
		until(() -> AccountManager.getInstance().getCurrentCmsUserInfo(main) != null);
		final Activity info = tap(main, "user_avatar_imageView");
		assertTrue(info instanceof UserInfoDetailActivity);
		// Male is the gender shown before any edit.
		assertTrue(shows(info, AccountManager.getInstance().getCurrentAccount(main).getNick()) && shows(info, "男"));

		tap(info, "gender");
		Dialog gender = ShadowDialog.getLatestDialog();
		gender.findViewById(R.id.gender_female_textview).performClick();
		gender.findViewById(R.id.submitGenderBtn).performClick();
		until(() -> shows(info, "女"));
		// Choosing female stores gender 1 on the server.
		assertEquals(1, profile(info).get("gender").getAsInt());

		edit(info, "realname", "张三");
		// back() returns to the profile screen, which must show the saved name.
		back();
		assertTrue(shows(info, "张三"));
		assertEquals("张三", profile(info).get("family_name").getAsString());

		// 12345678901 is rejected because numbers must start 13, 15 or 18.
		Activity editor = edit(info, "mobile", "12345678901");
		assertEquals("手机格式不正确,请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		// The editor is not finishing, so the user can correct the value in place.
		assertFalse(editor.isFinishing());
		((EditText) view(editor, "nickNameEditText")).setText("15912345678");
		tap(editor, "top_rightBtn");
		back();
		assertTrue(shows(info, "15912345678"));
		assertEquals("15912345678", profile(info).get("mobile").getAsString());
		// The locally cached user info is updated too, not only the server copy.
		assertEquals("15912345678", AccountManager.getInstance().getCurrentCmsUserInfo(info).getMobile());
	}

	/**
	 * 资料字段的格式：昵称 4–16 个单位（汉字算 2），姓名 2–8 个汉字或 4–16 个字母，手机 13x/15x（不含 154）/18x（0、5–9）开头的 11 位，
	 * QQ 不以 0 开头的 5–13 位数字，地址不超过 120 个单位
	 */
	@Test
	public void fieldFormats() {
		// Worked units: "刀塔" is 2 Chinese characters, which makes 4 units, the minimum; 16 Latin
		// letters make 16 units, the maximum.
		assertTrue(EditUserInfoDetailActivity.isNickName("刀塔") && EditUserInfoDetailActivity.isNickName("abcdefghijklmnop"));
		// One Chinese character is 2 units, too few; nine make 18, too many.
		assertFalse(EditUserInfoDetailActivity.isNickName("刀") || EditUserInfoDetailActivity.isNickName("刀塔传奇刀塔传奇刀"));
		assertTrue(EditUserInfoDetailActivity.isRealName("张三") && EditUserInfoDetailActivity.isRealName("Lisa"));
		// A Chinese name mixed with a letter fails, and three letters fall under the 4-letter
		// minimum.
		assertFalse(EditUserInfoDetailActivity.isRealName("张") || EditUserInfoDetailActivity.isRealName("张三A")
				|| EditUserInfoDetailActivity.isRealName("Tom"));
		assertTrue(EditUserInfoDetailActivity.isMobileNO("13012345678") && EditUserInfoDetailActivity.isMobileNO("18512345678"));
		// 154 is excluded from the 15x block, 181 is outside 18 followed by 0 or 5–9, and 10
		// digits are too short.
		assertFalse(EditUserInfoDetailActivity.isMobileNO("15412345678") || EditUserInfoDetailActivity.isMobileNO("18112345678")
				|| EditUserInfoDetailActivity.isMobileNO("1301234567"));
		assertTrue(EditUserInfoDetailActivity.isQQ("10001") && EditUserInfoDetailActivity.isQQ("1234567890123"));
		// Four digits are too few, a leading 0 is refused, and 14 digits are too many.
		assertFalse(EditUserInfoDetailActivity.isQQ("1000") || EditUserInfoDetailActivity.isQQ("01234")
				|| EditUserInfoDetailActivity.isQQ("12345678901234"));
		StringBuilder address = new StringBuilder();
		// 60 Chinese characters at 2 units each make exactly 120 units, the limit.
		for (int i = 0; i < 60; i++) {
			address.append('路');
		}
		assertTrue(EditUserInfoDetailActivity.isAddress(address.toString()));
		// One more character brings the address to 121 units, over the limit.
		assertFalse(EditUserInfoDetailActivity.isAddress(address + "1"));
	}
}
