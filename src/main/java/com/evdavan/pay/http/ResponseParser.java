/*
 * Turns replies into objects in two ways. fromJson2 maps server JSON onto the type given by a
 * TypeToken using Gson. parseAlipayResult handles the payment plugin's result string:
 * parseKeyValues first splits it into a JSONObject, then each known field is unwrapped.
 */
package com.evdavan.pay.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.bean.AlipayPluginResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * 转化返回的支付宝结果到对象
     *
     * @param rawResult 待转化的支付宝原生结果
     * @return {@link AlipayPluginResult}
     */
    public static AlipayPluginResult parseAlipayResult(String rawResult) {

        AlipayPluginResult pluginResult = null;
        try {
            pluginResult = new AlipayPluginResult();

            JSONObject jsonObject = parseKeyValues(rawResult, ";");

            String resultStatus = jsonObject.getString("resultStatus");
            if (!TextUtils.isEmpty(resultStatus)) {
                // Each value arrives with one wrapping character on each side, as in the sample
                // below, and substring(1, length - 1) strips them, so {9000} gives code 9000. A
                // missing key makes getString throw JSONException, and the method then returns
                // null.
                int code = Integer.valueOf(resultStatus.substring(1, resultStatus.length() - 1));
                pluginResult.setCode(code);
            }

            String memo = jsonObject.getString("memo");
            if (!TextUtils.isEmpty(memo)) {
                String msg = memo.substring(1, memo.length() - 1);
                pluginResult.setMsg(msg);
            }

            String result = jsonObject.getString("result");
            if (!TextUtils.isEmpty(result)) {
                String aliResult = result.substring(1, result.length() - 1);
                pluginResult.setResult(aliResult);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            pluginResult = null;
        }
        return pluginResult;
    }

    /**
     * 将json转成对象
     */
    public static <T> T fromJson2(String json, TypeToken<T> typeToken) throws JSONException {
        // Only fields marked with @Expose are filled; all others keep their defaults. Gson reports
        // parse errors as unchecked exceptions, which the callers in PayApi catch as Exception.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        //按TypeToken给出的类型解析
        return gson.fromJson(json, typeToken.getType());

    }

    /**
     * 把以分隔符隔开的key=value字符串转化为JSONObject对象
     *
     * @param rawResult 原生的字符串
     * @param separator 分隔符
     * @return JSONObject对象
     */
    private static JSONObject parseKeyValues(String rawResult, String separator) {
        JSONObject json = new JSONObject();
        try {
            //支付宝返回的是这种经过编码的字符串
            //resultStatus={9000};memo={};result={
            // }
            String[] itemArr = rawResult.split(separator);
            for (int i = 0; i < itemArr.length; i++) {
                String[] item = itemArr[i].split("=");
                json.put(item[0], itemArr[i].substring(item[0].length() + 1));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
