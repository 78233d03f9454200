/*
 * One shared Gson instance that reads only @Expose fields and turns server JSON into a typed
 * Result.
 */
package com.evdavan.dota.assistant.common.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonHelper {
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/**
	 * 把服务器返回的 json 解析成 Result，只解析带 @Expose 的字段；json 格式错误时抛出 JsonSyntaxException
	 */
	public static <T> Result<T> getResult(String json, TypeToken<Result<T>> typeToken) {
		return GSON.fromJson(json, typeToken.getType());
	}
}
