/*
 * Builds the shared parameters that go with every request, in three layers that call each other.
 * addCommonParams puts in device id, version code and a timestamp, plus user id and token when an
 * account is present. addForumCommonParams adds the user name, and addForumCommonParamsLogin adds
 * nickname and avatar on top of that. Each layer writes into the same map and returns it.
 */
package com.evdavan.dota.assistant.common.net;

import android.content.Context;
import android.provider.Settings;

import com.syvetro.util.SystemUtil;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.sdk.bean.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求都带的公共参数：设备、版本、时间，登录后再加上账号和 token
 */
public class CommonUrlParam {

	/**
	 * @param params 请求参数，为 null 时新建
	 * @return 加入公共参数后的 params
	 */
	public static Map<String, String> addCommonParams(Context context, Map<String, String> params) {
		// Because a null map is replaced here, callers must use the returned map rather than the
		// one they passed.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("versionCode", Integer.toString(SystemUtil.getVersionCode(context)));
		// The timestamp is in whole seconds: 12345 ms becomes "12".
		params.put("t", Long.toString(System.currentTimeMillis() / 1000L));
		Account account = AccountManager.getInstance().getCurrentAccount(context);
		// With no current account, no userId or token is sent.
		if (account != null) {
			params.put("userId", Long.toString(account.getUserId()));
			params.put("token", account.getToken());
		}
		return params;
	}

	/**
	 * 论坛请求：公共参数加上论坛用的用户名
	 */
	public static Map<String, String> addForumCommonParams(Context context, Map<String, String> params) {
		params = addCommonParams(context, params);
		Account account = AccountManager.getInstance().getCurrentAccount(context);
		if (account != null) {
			params.put("username", account.getUserName());
		}
		return params;
	}

	/**
	 * 登录论坛：论坛公共参数加上建立论坛资料用的昵称和头像
	 */
	public static Map<String, String> addForumCommonParamsLogin(Context context, Map<String, String> params) {
		params = addForumCommonParams(context, params);
		Account account = AccountManager.getInstance().getCurrentAccount(context);
		if (account != null) {
			params.put("nickname", account.getNick());
			params.put("avatar", account.getAvatar());
		}
		return params;
	}
}
