package com.solrodor.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class CCMirrorUtil {

	/**
	 * Bridge messages and game args are fields joined by '|'. A '|' or '\' inside a field is
	 * written with a leading '\', so any field survives the trip.
	 */
	private static final char ARGS_SEPARATOR = '|';
	/**
	 * Example: fields "a|b" and "c\" encode as a\|b|c\\ and decode back to the same two fields.
	 */
	private static final char ARGS_ESCAPE = '\\';

	/**
	 * True when this process carries the package's own name, false in a secondary process such
	 * as "package:remote".
	 */
	public static boolean IsAppProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// With no process list this process cannot be matched, so it is not counted as the app
		// process.
		if (processes == null) {
			return false;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				// Only the entry with this pid decides; its name must equal the package name
				// exactly.
				return context.getPackageName().equals(info.processName);
			}
		}
		return false;
	}

	/**
	 * Counts the running processes of the package, its secondary processes included.
	 */
	public static int IsAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int count = 0;
		if (processes == null) {
			return count;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// The ':' stops a longer package such as "com.ab" from counting for "com.a", while
			// "com.a:push" counts.
			if (packageName.equals(info.processName) || info.processName.startsWith(packageName + ":")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The real screen size in pixels, system bars included.
	 */
	public static Point GetDeviceRect(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		// getRealSize counts the bars that getSize leaves out and follows the current rotation.
		wm.getDefaultDisplay().getRealSize(point);
		return point;
	}

	/**
	 * Null or "" gives an empty array; empty fields keep their place, so "a||b" gives three.
	 */
	public static String[] ArgsDecode(String args) {
		// Checked first, so a message made of one empty field also comes back as no fields.
		if (args == null || args.isEmpty()) {
			return new String[0];
		}
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < args.length(); i++) {
			char c = args.charAt(i);
			// A '\' takes the next char literally; a lone '\' at the very end is kept as itself.
			if (c == ARGS_ESCAPE && i + 1 < args.length()) {
				field.append(args.charAt(++i));
			} else if (c == ARGS_SEPARATOR) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field has no separator after it, so it is added here; a trailing '|' gives a
		// final empty field.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * The method is the first field, then each param; a null one is sent as "".
	 */
	public static String EncodeBridgeMessage(String method, String... params) {
		StringBuilder message = new StringBuilder();
		AppendField(message, method);
		// A null varargs array sends the method alone.
		if (params != null) {
			for (String param : params) {
				message.append(ARGS_SEPARATOR);
				AppendField(message, param);
			}
		}
		return message.toString();
	}

	private static void AppendField(StringBuilder message, String field) {
		if (field == null) {
			return;
		}
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			if (c == ARGS_SEPARATOR || c == ARGS_ESCAPE) {
				message.append(ARGS_ESCAPE);
			}
			message.append(c);
		}
	}

	/**
	 * Starts the launcher activity in a fresh task, then ends this process.
	 */
	public static void RestartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// CLEAR_TASK needs NEW_TASK; together they drop the old task's activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		// Killed only after startActivity, as nothing runs past this line; the system then starts
		// the activity in a new process.
		Process.killProcess(Process.myPid());
	}

	public static String GetDeviceModel() {
		return Build.MODEL;
	}

	public static String GetDeviceBrand() {
		return Build.BRAND;
	}

	public static String GetDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static boolean checkPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
