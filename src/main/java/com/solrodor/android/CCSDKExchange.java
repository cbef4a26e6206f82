package com.solrodor.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The shell's side of a platform SDK. A platform build extends it; the last exchange made is the
 * one getInstance hands out, so the bridge reaches the platform's exchange too.
 */
public class CCSDKExchange {

	private static final String LogTag = "CCSDKExchange";

	private static CCSDKExchange mInstance = null;

	protected Context mContext = null;

	public static CCSDKExchange getInstance() {
		// The base class is built only when no exchange exists yet.
		if (mInstance == null) {
			mInstance = new CCSDKExchange();
		}
		return mInstance;
	}

	protected CCSDKExchange() {
		// Every construction, a subclass's included, replaces the instance, so the last one built
		// wins.
		mInstance = this;
	}

	public void Initialize(Context context) {
		mContext = context;
	}

	/**
	 * The base hooks do nothing and return 0.
	 */
	public int ApplicationOnCreate() {
		return 0;
	}

	public int ActivityOnCreate(Activity activity) {
		return 0;
	}

	public int OnSdkLoginSuccess(String sToken) {
		return 0;
	}

	// the generic build has no SDK to hand the user's data to
	public int ReportUserData(String password, String data) {
		Log.i(LogTag, "ReportUserData");
		return 0;
	}

	/**
	 * The platform's name, from the string resource "str_name_pf" that each platform build sets.
	 */
	public String GetStrNamePf() {
		// mContext comes from Initialize, which must run first; if the resource is absent,
		// getIdentifier gives 0 and getString throws.
		int resId = mContext.getResources().getIdentifier("str_name_pf", "string", mContext.getPackageName());
		return mContext.getString(resId);
	}
}
