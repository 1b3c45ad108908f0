// A small replacement for the xUtils library's GsonUtils, written from this app's callers.
package com.lidroid.xutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson. Dates are written as "yyyy-MM-dd HH:mm:ss".
 */
public class GsonUtils {

    public static String toJson(Object object) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(object);
    }

    /**
     * Returns null when the text is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reads the list under key of a JSON object, dates with datePattern. A missing or null key
     * gives an empty list.
     */
    public static <T> List<T> fromJson2List(String json, String key, TypeToken<List<T>> typeToken, String datePattern) {
        JsonElement list = new Gson().fromJson(json, JsonObject.class).get(key);
        if (list == null || list.isJsonNull()) {
            return new ArrayList<>();
        }
        return new GsonBuilder().setDateFormat(datePattern).create().fromJson(list, typeToken.getType());
    }
}
