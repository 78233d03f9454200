/*
 * Sends a POST to the app server or the forum server and turns the reply into a Result<T>.
 * Downloader handles the network checks and transport, and JsonHelper does the parsing. Both
 * getAppServerData and getBbsServerData first create a Result holding the caller's default content
 * and return it with ERROR_NET when offline. Otherwise they send the request with their own
 * common-parameter builder and pass the text to parse. The two paths differ only in that builder.
 */
package com.evdavan.dota.assistant.common.net;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 请求应用服务器（CMS、用户）和论坛服务器并解析成 Result&lt;T&gt;。请求都是 POST，会加上公共参数。
 */
public class DownloaderTemplate<T> {
	/**
	 * This is the method value that Downloader treats as POST.
	 */
	private static final short METHOD_POST = 1;

	private Context mContext;

	public DownloaderTemplate(Context context) {
		mContext = context;
	}

	/**
	 * @param t 默认内容：请求失败或返回里没有 result 时 getResult() 得到它
	 */
	public Result<T> getAppServerData(Map<String, String> params, String apiUrl, T t, TypeToken<Result<T>> typeToken) {
		Downloader downloader = new Downloader(mContext);
		Result<T> result = new Result<T>(t);
		if (downloader.checkError(result)) {
			return result;
		}
		return parse(getAppServerResultString(apiUrl, params, downloader), downloader, result, typeToken);
	}

	public Result<T> getBbsServerData(Map<String, String> params, String apiUrl, T t, TypeToken<Result<T>> typeToken) {
		Downloader downloader = new Downloader(mContext);
		Result<T> result = new Result<T>(t);
		if (downloader.checkError(result)) {
			return result;
		}
		return parse(getBbsServerResultString(apiUrl, params, downloader), downloader, result, typeToken);
	}

	public String getAppServerResultString(String apiUrl, Map<String, String> params, Downloader downloader) {
		return downloader.getJsonContentGZip(apiUrl, CommonUrlParam.addCommonParams(mContext, params), METHOD_POST);
	}

	public String getBbsServerResultString(String apiUrl, Map<String, String> params, Downloader downloader) {
		return downloader.getJsonContentGZip(apiUrl, CommonUrlParam.addForumCommonParams(mContext, params), METHOD_POST);
	}

	/**
	 * 空内容为网络错误，无法解析为 ERROR_NO_RESULT，两者都返回带默认内容的 result
	 */
	private Result<T> parse(String json, Downloader downloader, Result<T> result, TypeToken<Result<T>> typeToken) {
		if (downloader.checkError(result, json)) {
			return result;
		}
		try {
			Result<T> parsed = JsonHelper.getResult(json, typeToken);
			// A reply that parses but has no result object gets the seeded default content, so
			// callers still get a usable content result.
			if (parsed.getContentResult() == null) {
				parsed.setContentResult(result.getContentResult());
			}
			return parsed;
		} catch (JsonParseException e) {
			e.printStackTrace();
			result.setErrorCode(Result.ERROR_NO_RESULT);
			return result;
		}
	}
}
