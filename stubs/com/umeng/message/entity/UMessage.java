// Stand-in for the Umeng push SDK class com.umeng.message.entity.UMessage.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A push message read from Umeng's JSON: {"msg_id", "display_type": "notification" or "custom",
 * "body": {"builder_id", "ticker", "title", "text", "custom"}, "extra": {key: value}}.
 */
public class UMessage {
    public String msg_id;
    public String display_type;
    public int builder_id;
    public String ticker;
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type", "notification");
        JSONObject body = json.getJSONObject("body");
        builder_id = body.optInt("builder_id");
        ticker = body.optString("ticker");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }
}
