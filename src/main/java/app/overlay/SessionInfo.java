package app.overlay;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The session fields every request carries unless the caller gives its own; set by init, login,
 * server selection and role calls, cleared by logout.
 */
public class SessionInfo {
    /**
     * Every field starts as "" rather than null, so reads before init or login give empty strings.
     */
    public static String appId = "";
    public static String accountId = "";
    public static String token = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";
    public static String roleName = "";

    /**
     * Device and app facts sent with every request.
     */
    public static Map<String, String> getCommonParams() {
        // A fresh map on each call, so a caller may add its own entries without touching another
        // request's.
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", DeviceUtils.getDeviceId(GameApp.getContext()));
        params.put("packageName", GameApp.getContext().getPackageName());
        params.put("platform", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        // A BCP 47 tag such as "en-US"; it is read per call, so a locale change shows at once.
        params.put("lang", Locale.getDefault().toLanguageTag());
        return params;
    }
}
