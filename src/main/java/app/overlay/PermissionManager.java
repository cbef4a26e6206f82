package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quatetia.sdk.util.permission.PermissionCallback;

/**
 * Asks the current activity for one permission at a time; the activity hands the answer back
 * through onRequestPermissionsResult, which tells the waiting callback.
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 0x5154;
    private static final PermissionManager INSTANCE = new PermissionManager();
    /**
     * Only one request waits at a time; a second request before the answer replaces the first
     * callback, which then never hears back.
     */
    private PermissionCallback pending;

    public static PermissionManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * With no activity in front nobody can be asked, so the callback hears "denied" at once.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        Activity activity = GameApp.getCurrentActivity();
        if (activity == null) {
            callback.onPermissionDenied();
            return;
        }
        pending = callback;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /**
     * For the activity's onRequestPermissionsResult; answers to other request codes are not
     * ours and are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        PermissionCallback callback = pending;
        // Cleared before the callback runs, so a callback that asks again sets a new pending
        // request that is kept.
        pending = null;
        // An empty result, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
