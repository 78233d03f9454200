/*
 * Wraps the app's HTTP calls around one reused HttpConnection. The two checkError overloads set
 * ERROR_NET on a Result, one before a request when there is no network and one after it when the
 * reply is empty. getJsonContentGZip sends a request that asks for gzip. checkSoftUpdate chains
 * these steps to POST the common parameters and parse the upgrade fields by hand.
 */
package com.evdavan.dota.assistant.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.syvetro.net.HttpConnection;
import com.syvetro.net.HttpRequest;
import com.syvetro.net.NetworkUtil;
import com.evdavan.dota.assistant.module.upgrade.Upgrade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用的 HTTP 请求：检查网络、带 gzip 请求 json、检查升级
 */
public class Downloader {
	/**
	 * 升级信息，返回 {"code":0,"msg":"","result":{"content":{newVersionCode, minVersionCode, ...}}}
	 */
	private static final String CHECK_UPGRADE_URL = "http://appserver.portal.example/dtcq/cms_api/app_upgrade";

	private Context mContext;
	private HttpConnection mHttpConnection = new HttpConnection();

	public Downloader(Context context) {
		mContext = context;
	}

	/**
	 * 没有网络时把 result 标为网络错误
	 * 
	 * @return 有错误返回 true
	 */
	public boolean checkError(Result<?> result) {
		if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
			result.setErrorCode(Result.ERROR_NET);
			return true;
		}
		return false;
	}

	/**
	 * 请求没有返回内容（连接失败、非 200）时把 result 标为网络错误
	 * 
	 * @return 有错误返回 true
	 */
	public boolean checkError(Result<?> result, String json) {
		if (TextUtils.isEmpty(json)) {
			result.setErrorCode(Result.ERROR_NET);
			return true;
		}
		return false;
	}

	/**
	 * 请求 json 内容，声明接受 gzip，由 HttpConnection 按 Content-Encoding 解压
	 * 
	 * @param method 0 GET，1 POST
	 * @return 返回的文本，失败时为 ""
	 */
	public String getJsonContentGZip(String url, Map<String, String> params, short method) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("Accept-Encoding", "gzip");
		return mHttpConnection.getContent(HttpRequest.getRequest(mContext, url, method)
				.setParams(params).setHeaderParams(header));
	}

	/**
	 * 获取服务器上的升级信息
	 * 
	 * @return 没有网络、请求失败或返回错误时为 null
	 */
	public Upgrade checkSoftUpdate() {
		Result<Upgrade> result = new Result<Upgrade>();
		if (checkError(result)) {
			return null;
		}
		// This is a POST (method 1) that carries only the common parameters, because a null map is
		// passed.
		String json = getJsonContentGZip(CHECK_UPGRADE_URL, CommonUrlParam.addCommonParams(mContext, null), (short) 1);
		if (checkError(result, json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			// A missing code defaults to -1, so a reply without one counts as failure.
			if (object.optInt("code", -1) != Result.OK) {
				return null;
			}
			JSONObject data = object.getJSONObject("result").getJSONObject("content");
			Upgrade upgrade = new Upgrade();
			// newVersionCode is required: getInt throws when it is absent, and the catch turns
			// that into null. The other fields fall back to 0 or an empty string through the opt
			// calls.
			upgrade.setNewVersionCode(data.getInt(Upgrade.NEW_VERSION_CODE));
			upgrade.setMinVersionCode(data.optInt(Upgrade.MIN_VERSION_CODE));
			upgrade.setNewVersionName(data.optString(Upgrade.NEW_VERSION_NAME));
			upgrade.setApkUrl(data.optString(Upgrade.APK_URL));
			upgrade.setDescription(data.optString(Upgrade.DESCRIPTION));
			upgrade.setBadVersion(data.optString(Upgrade.BAD_VERSION_CODE));
			upgrade.setReleaseTime(data.optLong(Upgrade.RELEASE_TIME));
			return upgrade;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
