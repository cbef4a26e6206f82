package com.solrodor.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class CCPermissionUtil {

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	/**
	 * The game's permission codes index this table: 0 RECORD_AUDIO ... 9 POST_NOTIFICATIONS.
	 */
	private static final String[] PERMISSION_NAMES = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.POST_NOTIFICATIONS
	};

	// An unknown code gives null.
	public static String GetPermissionName(int code) {
		// Negative codes and codes past POST_NOTIFICATIONS both give null.
		if (code < 0 || code >= PERMISSION_NAMES.length) {
			return null;
		}
		return PERMISSION_NAMES[code];
	}

	/**
	 * Asks the user only for the permissions not granted yet; when all are granted already the
	 * grant is reported at once. The request code must parse as an integer.
	 */
	public static void requestMultiPermissions(Activity activity, String[] permissions, String requestCode, PermissionGrant grant) {
		// Parsed before anything is checked, so a code like "a1" throws NumberFormatException and
		// nothing is asked.
		int code = Integer.parseInt(requestCode);
		ArrayList<String> notGranted = new ArrayList<String>();
		for (String permission : permissions) {
			if (!CCMirrorUtil.checkPermission(activity, permission)) {
				notGranted.add(permission);
			}
		}
		// Below API 23 permissions come with the install and requestPermissions does not exist, so
		// the grant is reported at once.
		if (notGranted.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			grant.onPermissionGranted(code);
			return;
		}
		// The answer comes back through the activity's onRequestPermissionsResult.
		activity.requestPermissions(notGranted.toArray(new String[notGranted.size()]), code);
	}

	// Each permission the user granted reaches the callback with the request code.
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant grant) {
		// Called once per granted entry: three granted make three calls, none granted makes none.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				grant.onPermissionGranted(requestCode);
			}
		}
	}
}
