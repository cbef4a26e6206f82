package app.overlay;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quatetia.sdk.util.permission.PermissionCallback;

public class PermissionHelper {
    public static boolean checkPermission(Context context, String permission) {
        // Context.checkSelfPermission exists from API 23, so this needs API 23 or newer.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Exact alarms need the user's grant from Android 12 on. Without it the system's grant page
     * for this app is opened from the current activity and the callback hears "denied"; the app
     * may ask again once the user is back.
     */
    public static void requestExtraAlarmPermission(Context context, AlarmManager alarmManager, String permission, PermissionCallback callback) {
        // 31 is Android 12. Below it exact alarms need no grant, and the short-circuit keeps
        // canScheduleExactAlarms from being called there.
        if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
            callback.onPermissionGranted();
            return;
        }
        Logger.log("exact alarm not granted: " + permission);
        Activity activity = GameApp.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + context.getPackageName())));
        }
        // Denied is reported even when the grant page opens, because any grant only takes effect
        // after the user returns.
        callback.onPermissionDenied();
    }
}
