/*
 * Wraps the Quatetia SDK behind the exchange interface that the activity and application call. A
 * single eagerly created instance starts SDK init from the Application and records success in a
 * static flag. Most activity lifecycle hooks return 0 without doing anything. The game-facing
 * methods convert string arguments into SDK calls, parsing numbers where the SDK expects them.
 */
package platform.quatetia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.InitializeListener;
import com.solrodor.android.CCMirrorBridge;
import com.solrodor.android.CCSDKExchange;

import app.overlay.PermissionManager;
import app.overlay.SessionInfo;

import java.util.HashMap;
import java.util.Map;

public class quatetiaSdkExchange extends CCSDKExchange {

	/**
	 * The instance is created when the class loads, so getInstance never returns null.
	 */
	private static quatetiaSdkExchange instance = new quatetiaSdkExchange();	
	public static quatetiaSdkExchange getInstance() { return instance; }
	
	/**
	 * The success callback sets this flag, and the activity's onCreate reads it to decide whether
	 * to post the INIT message itself.
	 */
	public static boolean isSdkInit = false;
	
	public void initApplication(Application application){
		//sdk 初始化
		QuatetiaSDK.init(application, "YOUR_GAME_ID", new InitializeListener(){
	          @Override
	          public void onInitializeSuccess() {
	        	  Log.i("quatetia_sdk", "sdk初始化成功");
	        	  isSdkInit = true;
				  // This branch covers an init success that arrives after an activity exists.
				  // Without an activity, nothing is posted here.
				  if(CCMirrorBridge.GetActivity() != null)
					  ((quatetiaMirrorActivity) CCMirrorBridge.GetActivity()).SendActivityMessage(quatetiaMirrorActivity.ACTIVITY_MESSAGE_SDK_INIT);
	          }

	          @Override
	          public void onInitializeFailure(String reason) {
	        	  // A failure only logs, so isSdkInit stays false, no INIT message follows, and
	        	  // CHECK_INIT keeps reporting "false".
	        	  Log.i("quatetia_sdk", "sdk初始化失败");
	          }
	     });
	}	
	
	public void attachBaseContext(Application app, Context base){
		
	}
	
	public int ActivityOnCreate(Activity activity, Bundle savedInstanceState) {
		// Apart from OnSdkLoginSuccess, this is the only hook that calls the base class. The
		// return value is always 0.
		super.ActivityOnCreate(activity);		
		return 0;
	}	
	
	public void ActivityOnInitial(Activity activity) {
		
	}
	public int ActivityOnStart(Activity activity) {
		return 0;
	}
	public int ActivityOnResume(Activity activity) {
		return 0;
	}
	
	public int ActivityOnPause(Activity activity) {
		return 0;
	}
	
	public int ActivityOnStop(Activity activity) {		
		return 0;
	}
		
	public int ActivityOnDestroy(Activity activity) {
		return 0;
	}
	
	public int ActivityOnRestart(Activity activity) {
		return 0;
	}
		
	public int ActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return 0;
	}
	
	public int onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
	{
		// Permission results are passed on to PermissionManager for the given activity.
		PermissionManager.getInstance(activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
		return 0;
	}
	public int ActivityOnNewIntent(Activity activity, Intent intent) {		
		return 0;
	}
	
	public void ActivityOnWindowFocusChanged(boolean hasFocus) {
	
	}
	
	public int ActivityOnBackPressed() {
		return 0;
	}
	
	@Override
	public int OnSdkLoginSuccess(String sToken) {		
		super.OnSdkLoginSuccess(sToken);
		return 0;
	}
	
	public int OnSdkPaySuccess(String sPayParam) {
		return 0;
	}
	
	public void showLoginView(){
		QuatetiaSDK.showLoginView();
	}

	public void logout(){
		QuatetiaSDK.logout();
	}
	
	public boolean checkAccountBind() {
		return QuatetiaSDK.accountIsBinded();
	}

	public void showQiYuDialog() {
		QuatetiaSDK.showFeedback();
	}

	public void showBindDialog() {
		QuatetiaSDK.showBindDialog();
	}

	public void selectGameServer(String sSvrId, String sSvrName) {
		QuatetiaSDK.selectGameServer(sSvrId, sSvrName);
	}

	public void createGameRole(String sRoleId, String sRoleName) {
		QuatetiaSDK.createGameRole(sRoleId, sRoleName);
	}
	
	public void enterGame(String sRoleId, String sRoleName, String sRoleLevel) {
		try {
        	// The server id comes from SessionInfo, not from the parameters, and the role name is
        	// not sent. A non-numeric level such as "12a" is caught, and the SDK call is skipped
        	// silently.
        	QuatetiaSDK.enterGame(SessionInfo.serverId, sRoleId, Integer.parseInt(sRoleLevel));
      } catch(Exception ignored) {
     }
	}
	
	public void roleLevelUpgrade(String sRoleLev) {
		try{
			// An unparsable level skips the call silently, just as in enterGame.
			QuatetiaSDK.roleLevelUpgrade(Integer.parseInt(sRoleLev));
		} catch(Exception ignored) {
			
		}
	}

	public void trackEvent(String type, String paramKey, String paramVal) {
		Map<String, Object> map = new HashMap<>();
		// Each event carries exactly one key/value pair.
		map.put(paramKey, paramVal);
		QuatetiaSDK.trackEvent(type, map);
	}

	public void paymentDefault(String channelId, String reqId, String goodsId, String goodsName) {
		// The constructor order differs from this method's parameters: goods id and goods name
		// come before the request id.
		PaymentParam param = new PaymentParam(channelId, goodsId, goodsName, reqId);
		QuatetiaSDK.paymentDefault(param);
	}

	public void onGameResLoading(String resKey, String url, String fileSize, String downloadedSize, String currentSpeed) {
		try {
			// Sizes are parsed as long and speed as float, for example "1048576", "524288" and
			// "1.5". If any one fails to parse, the whole report is dropped.
			QuatetiaSDK.onGameResourceLoading(resKey, url, Long.parseLong(fileSize), Long.parseLong(downloadedSize), Float.parseFloat(currentSpeed));
		} catch(Exception ignored) { }
	}	
	
	
	
}
