package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    /**
     * The Android id; a device without one gets a random id kept in the app's own prefs file.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        // Mode 0 is MODE_PRIVATE; the fallback id lasts until the app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("quatetia_device", 0);
        id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned.
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
