/*
 * Holds one server response parsed by Gson: a numeric code, a message, and a ContentResult that
 * wraps the typed payload and a paging offset, plus local paging counters. getErrorCode turns the
 * raw code into one of the ERROR_* categories each time it is called, and isHasReturnValidCode
 * relies on that. getErrorTips then maps a category to user-facing text from string resources.
 */
package com.evdavan.dota.assistant.common.net;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.dota.assistant.R;

public class Result<T> {
	@Expose
	private int code;
	@Expose
	private String msg;
	@Expose
	@SerializedName("result")
	private ContentResult<T> contentResult;

	/**
	 * Local category, default OK; getErrorCode overwrites it whenever the server code is non-zero.
	 */
	private int errorCode = 0;
	private int total;
	private int pageNumber;
	/**
	 * 请求成功,即联网成功.
	 */
	public static final int OK = 0;

	/**
	 * simulator network
	 */
	public static final int simulatorOK = 200;

	/**
	 * 没有返回值.
	 */
	public static final int ERROR_NO_RESULT = 1;

	/**
	 * 下载错误
	 */
	public static final int ERROR_NET = -1;
	/**
	 * 没有权限
	 */
	public static final int ERROR_NO_PERMISSION = 2;
	/**
	 * 需要登陆
	 */
	public static final int ERROR_NEED_LOGIN = 6;
	/**
	 * 其他错误，就是apiErrorCode以后表示的错误。
	 */
	public static final int ERROR_OTHER_ERROR = 7;

	public Result() {

	}

	public Result(int errorCode, T object) {
		this.errorCode = errorCode;
		this.contentResult = new ContentResult<T>(object);
	}

	public Result(T object) {
		this.contentResult = new ContentResult<T>(object);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getErrorCode() {
		// A non-zero server code always wins, so code 100001 sets and returns ERROR_OTHER_ERROR
		// (7) even after setErrorCode(0); only when code is 0 is the stored value returned.
		if (code != 0) {
			errorCode = getErrorCodeFromApiError(code);
		}
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public T getResult() {
		// Requires contentResult to have been set by a value constructor, Gson parsing or
		// setContentResult; the no-argument constructor leaves it null.
		return contentResult.content;
	}

	public void setResult(T object) {
		this.contentResult.content = object;
	}

	public ContentResult<T> getContentResult() {
		return contentResult;
	}

	public void setContentResult(ContentResult<T> result) {
		this.contentResult = result;
	}

	public String getDownOffset() {
		return contentResult != null ? contentResult.downOffset : "";
	}

	public void setDownOffset(String offset) {
		// Writing an offset needs an existing contentResult, whereas getDownOffset falls back to
		// an empty string.
		if (contentResult == null) {
			throw new IllegalStateException("conteResult is null ,"
					+ "so you can't set downOffset to it !!");
		}
		contentResult.downOffset = offset;
	}

	/**
	 * 用于将apiErrorCode转换成error code
	 */
	private int getErrorCodeFromApiError(int errCode) {
		// Codes 100000, 131 and 100101 become ERROR_NEED_LOGIN (6), and the five codes listed next
		// become ERROR_OTHER_ERROR (7). Every other non-zero code, including 200, falls to
		// ERROR_NO_RESULT (1).
		switch (errCode) {
		case API_ERROR_NEED_LOGIN:
		case BBS_API_ERROR_SIGN_ERROR:
		case BBS_API_ERROR_LOGIN_ERROR:
			return ERROR_NEED_LOGIN;
		case API_ERROR_INVALID_GOODS_ID:
		case API_ERROR_PARAMETER_ERROR:
		case API_ERROR_API_OUTDATE:
		case API_ERROR_SIGN_IN_FORBIDDEN:
		case API_ERROR_UPDATE_DB_FAILED:
			return ERROR_OTHER_ERROR;
		default:
			return ERROR_NO_RESULT;
		}
	}

	/**
	 * 判断json是否返回了有效得值
	 */
	public boolean isHasReturnValidCode() {
		// True only when the server code is 0 and no error category was set locally.
		return getErrorCode() == 0;
	}

	public boolean isHasReturnValidCodeSimulator() {
		// Compares the raw code with 200 instead; getErrorCode would map that same code to
		// ERROR_NO_RESULT.
		return getCode() == simulatorOK;
	}

	/**
	 * 根据不同的错误码显示不同的提示信息。
	 * 
	 * @param defaultTips
	 *            用来替换默认的提示信息。
	 */
	public static String getErrorTips(Context context, int errorCode,
			String defaultTips) {
		String tips = defaultTips;
		// Only the login and network categories have their own resource strings; any other code,
		// including OK, returns defaultTips unchanged.
		switch (errorCode) {
		case ERROR_NEED_LOGIN:
			tips = context.getString(R.string.reLogin_retry_tips);
			break;
		case ERROR_NET:
			tips = context.getString(R.string.net_error_retry_tips);
			break;

		default:
			break;
		}

		return tips;
	}

	private static final int API_ERROR_NEED_LOGIN = 100000;
	private static final int API_ERROR_PARAMETER_ERROR = 100001;
	private static final int API_ERROR_API_OUTDATE = 100002;
	private static final int API_ERROR_SIGN_IN_FORBIDDEN = 100003;
	private static final int API_ERROR_UPDATE_DB_FAILED = 100007;
	private static final int API_ERROR_INVALID_GOODS_ID = 200002;
	private static final int BBS_API_ERROR_LOGIN_ERROR = 100101;
	private static final int BBS_API_ERROR_POSTS_API_ERROR = 100201;
	private static final int BBS_API_ERROR_POST_DETAIL_ERROR = 100301;
	private static final int BBS_API_ERROR_COLLOECT_POSTS_ERROR = 100401;
	// 我发布的帖子
	private static final int BBS_API_ERROR_MY_POSTS_ERROR = 100501;
	// 获取游戏信息错误，包括collects数据
	private static final int BBS_API_ERROR_USER_GAME_INFO_ERROR = 100601;
	// fid错误
	private static final int BBS_API_ERROR_FID_ERROR = 100701;
	// 收藏/取消收藏帖子错误
	private static final int BBS_API_ERROR_COLLECT_OR_CANCEL_ERROR = 100801;
	// 发表帖子错误
	private static final int BBS_API_ERROR_PUBLISH_POST_ERROR = 100901;
	// 给帖子回复与评论
	private static final int BBS_API_ERROR_REPLY_POST_ERROR = 101001;
	private static final int BBS_API_ERROR_SIGN_ERROR = 131;
	// api参数错误
	private static final int BBS_API_ERROR_API_PARAM_ERROR = 122;
	// 没有找到api对应得文件
	private static final int BBS_API_ERROR_NO_API_FILE = 121;
	// 没有找到api
	private static final int BBS_API_ERROR_NO_API = 123;
	// 数据库错误
	private static final int BBS_API_ERROR_DB_ERROR = 111;

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

}
