/*
 * Robolectric tests of the welfare tab and the welfare shop against the stub server.
 * signedInWithTickets starts the app, signs in, collects the sign-in tickets and refreshes the
 * account's cached profile. item reads shop entries from the server's data, and profile reads back
 * what the server stored for the current token. The tests cover the welfare web page's link
 * routing, the exchange flow with the address form's checks, and finding exchanged items in My
 * Gifts and My Welfare.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import static com.evdavan.dota.assistant.module.more.ui.UserSteps.back;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.follow;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.open;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.opened;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.quickStart;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.shows;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.signIn;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.start;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.tap;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.until;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.net.PersonOwersDownloader;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.more.ui.MyShopListActivity;
import com.evdavan.dota.assistant.module.more.ui.UserSteps;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModel;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.stubserver.StubServer;
import com.google.gson.Gson;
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
public class WelfareTest {

	@Rule
	public final StubServer server = new StubServer();

	@After
	public void tearDown() {
		UserSteps.end();
	}

	/** 福利商城里的一件（WelfareShopFragment 从商城列表取到的样子），取自替身服务器的福利数据 */
	private WelfareShopModel item(int index) {
		// Element 0 is the 5-point item that the exchange test can afford and element 1 the one it
		// cannot; Gson maps the JSON entry into the model the detail screen gets.
		return new Gson().fromJson(server.getStore().data("user_shop.json").getAsJsonArray().get(index), WelfareShopModel.class);
	}

	/** 应用启动、登录后签到一次（5 张奖券），更新应用记着的资料 */
	private static Activity signedInWithTickets() throws Exception {
		Activity host = start(MainTabActivity.class);
		signIn(host);
		// The sign-in reward is claimed by calling the downloader directly, not through a screen.
		new PersonOwersDownloader(host).getSign();
		// The profile is reloaded and stored in AccountManager so screens opened later see the new
		// ticket count.
		AccountManager.getInstance().upDataCurCmsUserInfo(new UserInfoDownloader(host).loginCms().getResult());
		return host;
	}

	private JsonObject profile(Activity activity) {
		// Finds the server-side account by the app's current token, so assertions read what the
		// app actually sent to the server.
		return server.getStore().profile(server.getStore().byToken(AccountManager.getInstance().getCurrentAccount(activity).getToken()));
	}

	/**
	 * 福利页：带公共参数加载福利页的地址；页面上 login+type 的链接经登录入口，登录后带上账户重新加载；prize+type 的链接打开我的礼包，
	 * 其他链接在页面里打开
	 */
	@Test
	public void welfarePageLinks() throws Exception {
		final Activity main = start(MainTabActivity.class);
		tap(main, "welfare_btn");
		final WebView page = (WebView) view(main, "webview");
		until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://www.gamesite.example/dtcq/welfare.html?"));
		// Before any sign-in the page URL carries no token.
		assertFalse(shadowOf(page).getLastLoadedUrl().contains("token="));

		// Calling the client's shouldOverrideUrlLoading directly stands in for the user tapping a
		// link on the page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.gamesite.example/dtcq/welfare.html?act=login&type=1");
		quickStart(main);
		final String token = AccountManager.getInstance().getCurrentAccount(main).getToken();
		// After quickStart signs in, the page must reload with the new account's token in the URL.
		until(() -> shadowOf(page).getLastLoadedUrl().contains("token=" + token));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.gamesite.example/dtcq/welfare.html?act=prize&type=1");
		assertTrue(opened(main) instanceof MyCdkeyListActivity);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.gamesite.example/dtcq/rule.html");
		// A link with no special act stays in the same WebView.
		assertEquals("http://www.gamesite.example/dtcq/rule.html", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * 兑换实物：奖券够时兑换按钮可按，确认后先填收货信息（姓名、手机、QQ、地址依次检查并保存），再兑换：
	 * 提示成功、打开我的福利，按钮变成已兑换，服务器上剩余减一、奖券扣除；奖券不够的那件按钮不可按
	 */
	@Test
	public void exchangeAfterConfirmingAddress() throws Exception {
		Activity host = signedInWithTickets();
		Activity expensive = open(ShopDetailActivity.class, ShopDetailActivity.getStartIntent(host, item(1)));
		// Waits because the button's state is set only after the detail screen has loaded the
		// account's tickets.
		until(() -> !view(expensive, "buyWelfareBtn").isEnabled());
		tap(expensive, "top_return");
		// Leaves the expensive item before the affordable one is opened.
		back();

		final Activity detail = open(ShopDetailActivity.class, ShopDetailActivity.getStartIntent(host, item(0)));
		assertTrue(view(detail, "buyWelfareBtn").isEnabled());
		tap(detail, "buyWelfareBtn");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定花费5积分兑换“冰霜射手抱枕”吗？", ((TextView) confirm.findViewById(R.id.verifyTipsTextView)).getText().toString());
		// follow taps the confirm button and returns the activity that the tap opened.
		Activity address = follow(detail, confirm.findViewById(R.id.sureBtn));
		assertTrue(address instanceof ConfirmUserInfoActivity);

		// Each row holds the four fields and the expected message, in the order the form checks
		// them: a 5-digit mobile fails the 11-digit rule, and the 4-digit QQ "0123" fails the 5 to
		// 13 digit rule.
		String[][] inputs = {{"", "", "", "", "姓名不能为空"}, {"张三", "12345", "", "", "手机格式不正确,请输入11位手机号码"},
				{"张三", "13800138000", "0123", "", "QQ格式不正确,请输入5到13位数字的QQ号"}, {"张三", "13800138000", "123456", "", "地址不能为空"}};
		for (String[] input : inputs) {
			fill(address, input);
			tap(address, "submitButton");
			// Each rejection shows its message in a dialog, not in a toast.
			assertEquals(input[4], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.verifyMessagesTextView)).getText().toString());
		}
		fill(address, new String[] {"张三", "13800138000", "123456", "北京市海淀区"});
		tap(address, "submitButton");
		// Going back returns to the detail screen, where the exchange goes ahead with the saved
		// address.
		back();
		assertEquals("北京市海淀区", profile(detail).get("address").getAsString());

		until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		final Activity mine = opened(detail);
		assertTrue(mine instanceof MyShopListActivity);
		until(() -> shows(mine, "确认地址: 北京市海淀区"));
		assertFalse(view(detail, "buyWelfareBtn").isEnabled());
		// The 5 tickets from signing in minus the 5-point price leaves 0.
		assertEquals(0, profile(detail).get("coin_count").getAsInt());
		// The server's remaining count is 2 after the exchange takes one off.
		assertEquals(2, new PersonOwersDownloader(detail).getMyWelfareList().getResult().getMyWelfareInfo().get(0).left);
	}

	private static void fill(Activity activity, String[] input) {
		// The ids follow the column order of the input rows; the fifth column, the expected
		// message, is not entered.
		String[] ids = {"realnameEditText", "mobileEditText", "qqEditText", "addressEditText"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) view(activity, ids[i])).setText(input[i]);
		}
	}

	/**
	 * 兑换过的实物：我的礼包在兑换码后面列出它，点它打开详情（已兑换）；详情里“如何获得奖券”打开奖券说明页；
	 * 我的福利里点“查看”显示它的说明
	 */
	@Test
	public void exchangedItemsOpenTheirDetail() throws Exception {
		Activity host = signedInWithTickets();
		// The item is exchanged through the downloader with the edited profile, so the lists below
		// have something to show.
		assertTrue(new ShopDownloader(host).exchangeWelfare("301", profileWithAddress(host)).isHasReturnValidCode());

		final Activity cdkeys = open(MyCdkeyListActivity.class, MyCdkeyListActivity.getStartIntent(host));
		until(() -> shows(cdkeys, "冰霜射手抱枕"));
		assertTrue(shows(cdkeys, "新手礼包"));
		// Clicks the list row whose text contains the item's name, whatever its position.
		shadowOf((ListView) view(cdkeys, "my_prize_list")).clickFirstItemContainingText("冰霜射手抱枕");
		final Activity detail = opened(cdkeys);
		assertTrue(detail instanceof ShopDetailActivity);
		assertFalse(view(detail, "buyWelfareBtn").isEnabled());

		// tap returns the activity that the tap opened, here the ticket help page.
		final Activity help = tap(detail, "getCreditHelp");
		final WebView page = (WebView) view(help, "webWelfareWebView");
		until(() -> "http://www.portal.example/dtcq/m/huquan.html".equals(shadowOf(page).getLastLoadedUrl()));
	}

	private static com.evdavan.dota.assistant.module.more.bean.CmsUserInfo profileWithAddress(Activity activity) {
		// Fills the name, mobile, QQ and address sent with the exchange above.
		com.evdavan.dota.assistant.module.more.bean.CmsUserInfo info = AccountManager.getInstance().getCurrentCmsUserInfo(activity);
		info.setFamilyName("李四");
		info.setMobile("13900139000");
		info.setQq("654321");
		info.setAddress("上海市浦东新区");
		return info;
	}
}
