/*
 * Deserializes a JSON string into the type captured by a Gson TypeToken, building a new Gson on
 * each call that reads only fields marked with @Expose.
 */
package com.evdavan.sdk.api2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public final class JsonParser {

    public static <T> T parseJson(String data, TypeToken<T> typeToken) throws JSONException {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(data, typeToken.getType());
    }
}
