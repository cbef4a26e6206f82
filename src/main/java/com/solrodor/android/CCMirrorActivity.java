/*
 * Hosts the Unity player. It keeps the window immersive, records the screen size in static fields,
 * shows a splash and owns the screenshot observer. Calls from Unity or other threads become
 * Handler messages that run through OnActivityMessage. Screenshot watching needs
 * openSysShotObserver first; after that, onResume registers the observer and onPause unregisters
 * it, and isHasSysShotObserver prevents a second registration. Messages to Unity go through
 * SendMessageToUnity to the RootGame object.
 */
package com.solrodor.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class CCMirrorActivity extends UnityPlayerActivity {

	private static final String LogTag = "Unity";

	/**
	 * Message codes dispatched by OnActivityMessage; ACTIVITY_MESSAGE_USER is not matched by that
	 * switch.
	 */
	public static final int ACTIVITY_MESSAGE_EXIT = 1;
	public static final int ACTIVITY_MESSAGE_BACKPRESSED = 11;
	public static final int ACTIVITY_MESSAGE_GAME_READY = 12;
	public static final int ACTIVITY_MESSAGE_NOTCHFIT = 13;
	public static final int ACTIVITY_MESSAGE_NOTCHFIT_UNUSE = 14;
	public static final int ACTIVITY_MESSAGE_SPLASH_SHOW = 15;
	public static final int ACTIVITY_MESSAGE_SPLASH_NEXT = 16;
	public static final int ACTIVITY_MESSAGE_SPLASH_DISAPPEAR = 17;
	public static final int ACTIVITY_MESSAGE_PERMISSION = 18;
	public static final int ACTIVITY_MESSAGE_USER = 200;
	private CCSplashView mSplashView = null;

	/**
	 * Static so CCFileObserverMgr can read them for its size checks; set in onCreate and updated
	 * when the configuration changes the size.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Splash resource names, paired by index with mSplashTypeList; both arrays are handed to the
	 * splash view when it is first created.
	 */
	protected String[] mSplashNameList = {
             "ic_splash",
			"ic_splash2"
	};
	protected int[] mSplashTypeList = {
			CCSplashView.SPLASH_IMAGE_RES, CCSplashView.SPLASH_IMAGE_RES
	};

	protected CCFileObserverMgr mSysShotObserver;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, and
	 * overriding dispatchMessage sends every message to OnActivityMessage.
	 */
	private Handler m_activityHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			OnActivityMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen size is recorded before the splash is shown, so a splash view added through
		// AddViewToUnityPlayer gets the real dimensions.
		super.onCreate(savedInstanceState);
		setViewSystemUiVisibility();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CCMirrorBridge.InitActivity(this);
		Point screenPoint = GetScreenSize();
		screenWidth = screenPoint.x;
		screenHeight = screenPoint.y;
		Log.i(LogTag, "----> device origin rect="+screenWidth+"x"+screenHeight);
		InitSplashInfo();
		OnSplashShow(CCSplashView.SPLASH_IMAGE_RES);
	}

	/**
	 * In multi-window or picture-in-picture mode, the size comes from the configuration's dp
	 * values converted to pixels with rounding. For example, 411 dp at 420 dpi gives density
	 * 2.625, and 411*2.625+0.5 = 1079.375 becomes 1079. Otherwise the device rect from
	 * CCMirrorUtil is used.
	 */
	public Point GetScreenSize()
	{
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
			Log.i(LogTag, "---->device isInMultiWindowMode = "+ isInMultiWindowMode()+" | isInPictureInPictureMode=" + isInPictureInPictureMode());
			if (isInMultiWindowMode() || isInPictureInPictureMode()) {
				float density = getResources().getConfiguration().densityDpi / 160f;
				int width_dp = getResources().getConfiguration().screenWidthDp;
				int height_dp = getResources().getConfiguration().screenHeightDp;
				return new Point((int)(width_dp * density + 0.5f), (int)(height_dp * density + 0.5f));
			}
		}
		return CCMirrorUtil.GetDeviceRect(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Point screenPoint = GetScreenSize();
		int width = screenPoint.x;
		int height = screenPoint.y;

		// Unity gets OnScreenResize with the width and height only when either of them changed.
		if(width!=screenWidth||height!=screenHeight){
			screenWidth = width;
			screenHeight = height;
			Log.i(LogTag, "---->screen size change , device origin rect="+screenWidth+"x"+screenHeight);
			SendMessageToUnity("OnScreenResize", String.valueOf(screenWidth), String.valueOf(screenHeight));
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
			Log.i(LogTag, "---->onMultiWindowModeChanged , isInMultiWindowMode="+ isInMultiWindowMode());
		}
	}

	@Override
	protected void onPause() {
		// Watching stops whenever the activity pauses and restarts on resume if Unity opened it.
		stopSysShotObserver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		setViewSystemUiVisibility();
		startSysShotObserver();
		super.onResume();
	}

	/**
	 * Because super is not called, the back key does not finish the activity; the press is only
	 * logged.
	 */
	public void onBackPressed() {
		Log.i("CCMirrorActivity","onBackPressed");
    }

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys and regained focus reapply the immersive flags.
			setViewSystemUiVisibility();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			setViewSystemUiVisibility();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int sdkType = GetSdkType();
		// Permission results are forwarded only when GetSdkType returns 0, which this class always
		// returns.
		if (sdkType == 0){
			CCPermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults,permissionGrantCallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GetSdkType();
	}


	/**
	 * Repeated calls return early while watching is open; the manager is created once, with the
	 * application context.
	 */
	public void openSysShotObserver(){
		if(isSysShotOpen){
			return;
		}
		if(mSysShotObserver==null){
			mSysShotObserver = new CCFileObserverMgr(CCMirrorBridge.GetAppContext());
		}
		isSysShotOpen = true;
		startSysShotObserver();
	}

	public void closeSysShotObserver(){
		if(!isSysShotOpen){
			return;
		}
		isSysShotOpen = false;
		stopSysShotObserver();
	}

	/**
	 * isSysShotOpen records that watching was requested, and isHasSysShotObserver that the file
	 * observer is currently registered; the directory is watched only while both are true.
	 */
	protected boolean isHasSysShotObserver = false;
	protected boolean isSysShotOpen = false;

	private void startSysShotObserver(){
		if(!isSysShotOpen){
			return;
		}
		// Registration is skipped when CCMirrorUtil.IsAppAlive reports zero or less for this
		// package.
		int count = CCMirrorUtil.IsAppAlive(this,getPackageName());
		if(count<=0){
			return;
		}
		if(!isHasSysShotObserver){
			if(mSysShotObserver!=null){
				isHasSysShotObserver = true;
				mSysShotObserver.registerFileObserver();
			}
		}
	}

	private void stopSysShotObserver(){
		if(isHasSysShotObserver){
			if(mSysShotObserver!=null){
				isHasSysShotObserver = false;
				mSysShotObserver.unregisterFileObserver();
			}
		}
	}

	public void SendActivityMessage(int msgType) {
		m_activityHandler.sendEmptyMessage(msgType);
	}

	public void SendActivityMessage(int msgType, Object value) {
		Message msg = new Message();
		msg.obj = value;
		msg.what = msgType;
		m_activityHandler.sendMessage(msg);
	}

	/**
	 * The splash-show message expects an Integer in obj, notch fit takes any object through
	 * toString, and the permission message expects a String.
	 */
	protected void OnActivityMessage(Message msg) {
		switch (msg.what) {
		case ACTIVITY_MESSAGE_EXIT:
			OnExit();
			break;
		case ACTIVITY_MESSAGE_BACKPRESSED:
			onBackPressed();
			break;
		case ACTIVITY_MESSAGE_GAME_READY:
			CloseSplash();
			break;
		case ACTIVITY_MESSAGE_NOTCHFIT:
			OnNotchFit(msg.obj.toString());
			break;
		case ACTIVITY_MESSAGE_NOTCHFIT_UNUSE:
			OnNotchFitUnUse();
			break;
		case ACTIVITY_MESSAGE_SPLASH_SHOW:
			OnSplashShow((int)msg.obj);
			break;
		case ACTIVITY_MESSAGE_SPLASH_NEXT:
			OnSplashNext();
			break;
		case ACTIVITY_MESSAGE_SPLASH_DISAPPEAR:
			OnSplashDisappear();
			break;
		case ACTIVITY_MESSAGE_PERMISSION:
			OnRequestPermission(msg);
			break;
		}
	}


	protected void InitSplashInfo()
	{

	}

	protected void OnNotchFitUnUse() {
		CCMirrorBridge.NotchFitUnUse();
	}

	protected void OnNotchFit(String nsType) {
		CCMirrorBridge.NotchFit(nsType);
	}

	protected int GetSdkType(){
		return 0;
	}

	protected void OnExit() {
		CCMirrorBridge.Exit();
	}

	CCPermissionUtil.PermissionGrant permissionGrantCallback = new CCPermissionUtil.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
		}
	};

	/**
	 * The decoded parameters hold permission ids followed by the request code as the last element;
	 * e.g. ["1","","3","100"] gives ids 1 and 3 and code "100". Empty entries and ids with no
	 * permission name are skipped, and nothing is requested when none remain. A non-numeric id
	 * throws NumberFormatException.
	 */
	protected void OnRequestPermission(Message msg){
		String parseStr = (String)msg.obj;
		String[] params = CCMirrorUtil.ArgsDecode(parseStr);
		int paramLen = params.length;
		ArrayList<String> permissionList = new ArrayList<String>();
		for(int i=0;i<paramLen-1;i++){
			if(!"".equals(params[i])){
				String permission = CCPermissionUtil.GetPermissionName(Integer.parseInt(params[i]));
				if(permission!=null && !permission.isEmpty()) {
					permissionList.add(permission);
				}
			}
		}
		int listSize = permissionList.size();
		if(listSize == 0){
			return;
		}
		String requestCode = params[paramLen-1];
		String[] permissions = permissionList.toArray(new String[listSize]);
		CCPermissionUtil.requestMultiPermissions(this,permissions,requestCode,permissionGrantCallback);
	}
	
	public boolean IsUnityPlayerValid() {
		return mUnityPlayer != null;
	}

	public void AddViewToUnityPlayer(ImageView view) {
		// The view is sized to the stored screen dimensions and gets the same immersive flags as
		// the window.
		mUnityPlayer.addView(view,screenWidth,screenHeight);
		setViewSystemUiVisibility(view);
	}

	public void RemoveViewFromUnityPlayer(ImageView view) {
		mUnityPlayer.removeView(view);
	}

	public void DoSendGameReadyMessage() {
		SendActivityMessage(ACTIVITY_MESSAGE_GAME_READY);
	}

	public void DoSendNextSplashMessage() {
		SendActivityMessage(ACTIVITY_MESSAGE_SPLASH_NEXT);
	}

	public void DoSendDisappearSplashMessage() {
		SendActivityMessage(ACTIVITY_MESSAGE_SPLASH_DISAPPEAR);
	}

	public void CloseSplash(){
		if(mSplashView == null){
			return;
		}
		mSplashView.CloseSplash();
	}

	/**
	 * The splash view is built on the first show; each call then shows the given index.
	 */
	public void OnSplashShow(int splashIndex){
		if(mSplashView==null){
			mSplashView = new CCSplashView();
			mSplashView.SetActivity(this);
			mSplashView.SetSplashInfo(mSplashNameList,mSplashTypeList);
		}
		mSplashView.OnSplashShow(splashIndex);
	}

	public void OnSplashNext(){
		if(mSplashView == null){
			return;
		}
		mSplashView.OnSplashNext();
	}

	public void OnSplashDisappear(){
		if(mSplashView == null){
			return;
		}
		mSplashView.OnSplashDisappear();
	}

	public void setViewSystemUiVisibility() {
		setViewSystemUiVisibility(getWindow().getDecorView());
	}

	public void setViewSystemUiVisibility(View view) {
		if (view == null) {
			return;
		}
		// The layout flags let content draw under the bars, the hide flags remove the bars, and
		// IMMERSIVE_STICKY lets them reappear briefly on a swipe and hide again.
		int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
				| View.SYSTEM_UI_FLAG_FULLSCREEN 
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		view.setSystemUiVisibility(uiVisibility);
	}

	/* unity invoke methods */
	public static void DoGameReady(String param) {
		// Hands the message code to CCMirrorBridge; param is ignored here, while
		// DoRequestPermission passes its raw string along.
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_GAME_READY);
	}

	public static void DoRequestPermission(String param) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_PERMISSION,param);
	}

	/**
	 * The parameters are packed into one string by CCMirrorUtil.EncodeBridgeMessage and delivered
	 * to Unity's OnBridgeMessage method.
	 */
	public static void SendMessageToUnity(String method,String... params){
		String message = CCMirrorUtil.EncodeBridgeMessage(method,params);
		SendToUnityBridgeRoot("OnBridgeMessage",message);
	}
	
	public static void SendToUnityBridgeRoot(String method, String message) {
		// A null method becomes "empty" and a null message "", so UnitySendMessage always receives
		// non-null strings.
		if (method == null) {
			method = "empty";
		}
		if (message == null) {
			message = "";
		}
		UnityPlayer.UnitySendMessage("RootGame", method, message);
	}

	/**
	 * Default stubs that return "", nothing, 0 and false.
	 */
	public static String SdkStringCallStatic(String method)
	{
		return "";
	}

	public static void SdkCallStatic(String method)
	{

	}

	public static int SdkIntCallStatic(String method)
	{
		return 0;
	}

	public static boolean SdkBoolCallStatic(String method)
	{
		return false;
	}
}
