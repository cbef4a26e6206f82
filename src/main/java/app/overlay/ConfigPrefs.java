/*
 * Wraps one app-wide SharedPreferences file, named after the package, in static getters and
 * setters. Each accessor calls init lazily with the GameApp context when the shared prefs or
 * editor is still null, so callers need not call init first. getConfig layers a small JSON lookup
 * over a string stored under a fixed key.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ConfigPrefs {
    /**
     * Null until init runs; every instance uses this one prefs object and its editor.
     */
    private static SharedPreferences prefs;
    private static  SharedPreferences.Editor editor ;

    public static void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences(context.getPackageName(), 0);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * Returns "" in three cases: the fixed key is unset, its value is not valid JSON (the error is
     * logged), or the field is absent. optString turns a non-string field, such as the number 5,
     * into "5".
     */
    public static String getConfig(String name) {
        String s = getString("agqrasldfserwe", null);
        if (s == null) return  "";
        try {
            JSONObject jb = new JSONObject(s);
            return jb.optString(name, "");
        } catch (Exception e) {
            Logger.error("error on getUrlJsonConfig " +e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Setters commit with apply(), which writes to disk in the background; a read right after sees
     * the new value in memory.
     */
    public static void setString(String key, String value) {
        if (editor == null) init(GameApp.getInstance().getApplicationContext());
        editor.putString(key, value).apply();
    }

    public static void setInt(String key, int value) {
        if (editor == null) init(GameApp.getInstance().getApplicationContext());
        editor.putInt(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        if (editor == null) init(GameApp.getInstance().getApplicationContext());
        editor.putBoolean(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        if (editor == null) init(GameApp.getInstance().getApplicationContext());
        editor.putFloat(key, value).apply();
    }

    /**
     * Gives null, not "", for a missing key.
     */
    public static String getString(String key) {
        if (prefs == null) init(GameApp.getInstance().getApplicationContext());
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        if (prefs == null) init(GameApp.getInstance().getApplicationContext());
        return prefs.getString(key, def);
    }

    public static long getLong(String key, long def) {
        if (prefs == null) init(GameApp.getInstance().getApplicationContext());
        return prefs.getLong(key, def);
    }

    public static float getFloat(String key, float def) {
        if (prefs == null) init(GameApp.getInstance().getApplicationContext());
        return prefs.getFloat(key, def);
    }

    /**
     * Gives false for a missing key.
     */
    public static boolean getBoolean(String key) {
        if (prefs == null) init(GameApp.getInstance().getApplicationContext());
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        if (prefs == null) init(GameApp.getInstance().getApplicationContext());
        return prefs.getBoolean(key, def);
    }
}
