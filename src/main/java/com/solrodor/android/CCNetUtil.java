/*
 * Static helpers that read network facts about the device from Android system services: the wlan0
 * hardware address, the active connection type as one of the four int codes below, and the IMEI.
 * Where a value is missing, hidden or not permitted, the helpers return a fixed result (the MAC
 * placeholder, NETWORK_NONE or an empty string) instead of throwing. GetImei uses
 * CCMirrorUtil.checkPermission as its permission gate.
 */
package com.solrodor.android;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class CCNetUtil {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	public static final int NETWORK_OTHER = 3;

	/**
	 * The wlan0 hardware address; where the system hides it, the placeholder 02:00:00:00:00:00.
	 */
	public static String GetMacAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Formatter treats a negative byte as unsigned, so each byte gives two
					// uppercase hex digits and a colon, e.g. 0xA4 gives "A4:".
					sb.append(String.format("%02X:", b));
				}
				// Drops the trailing colon; six bytes give a 17-character string.
				return sb.substring(0, sb.length() - 1);
			}
		} catch (Exception e) {
		}
		return "02:00:00:00:00:00";
	}

	// 0 without a connection, then 1 wifi, 2 mobile, 3 any other.
	public static int GetNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NETWORK_MOBILE;
			default:
				return NETWORK_OTHER;
		}
	}

	/**
	 * "" when the device has none or the app may not read it (READ_PHONE_STATE).
	 */
	public static String GetImei(Context context) {
		if (!CCMirrorUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// From API 26 getImei is used, and getDeviceId on older releases.
			String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
