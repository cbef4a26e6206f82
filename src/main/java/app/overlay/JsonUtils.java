/*
 * Uses one shared Gson instance to parse JSON into a typed list and to write any object as JSON.
 */
package app.overlay;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {
    private static Gson gson = new Gson();

    /**
     * Returns null for null or empty input and when parsing throws. The type must describe the
     * whole list.
     */
    public static <T> List<T> fromJsonList(String json, Type type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
