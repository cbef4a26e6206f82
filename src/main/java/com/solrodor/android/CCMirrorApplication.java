/*
 * On process start, skips processes that CCMirrorUtil does not identify as the app process;
 * otherwise it initializes the CCSDKExchange singleton first and then CCMirrorBridge with the
 * application context.
 */
package com.solrodor.android;

import android.app.Application;
import android.util.Log;

public class CCMirrorApplication extends Application {

	private static final String LogTag = "Application";
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(!CCMirrorUtil.IsAppProcess(getApplicationContext())){
			Log.i(LogTag,"not app proc");
			return;
		}
		Log.i(LogTag,"onCreate");
		CCSDKExchange.getInstance().Initialize(getApplicationContext());
		CCSDKExchange.getInstance().ApplicationOnCreate();
		CCMirrorBridge.InitApplication(getApplicationContext());
	}
	
}
