/*
 * Stand-in for the game's servers (for the starts and tests): one area's routes, see StubServer.
 */
package com.evdavan.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * 一组接口。route 答复属于自己的主机与路径：JsonElement 为 JSON，String 为 HTML 页面，byte[] 为文件；不属于自己的答复 null。
 * p 为 GET 查询串与 POST 表单的参数，account 为参数 token 对应的账户（没有时为 null）
 */
public interface Routes {

    Object route(String host, String path, Map<String, String> p, JsonObject account) throws IOException;
}
