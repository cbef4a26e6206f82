/*
 * Bridges the game engine and the Quatetia SDK inside the game's main activity. Static Sdk* entry
 * points post numbered messages through CCMirrorBridge, and OnActivityMessage handles them on the
 * activity, decoding msg.obj with CCMirrorUtil.ArgsDecode and calling the quatetiaSdkExchange
 * singleton or the SDK. Results travel back as named events through SendMessageToUnity, raised
 * from the account, payment and ad listeners. Login state lives in static fields, so the static
 * query methods can read it without an activity. SDK initialisation finishes elsewhere, and the
 * INIT message is the point where listeners get registered and the game is told that the SDK is
 * ready.
 */
package platform.quatetia.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quatetia.ad.QuatetiaAdHelper;
import com.quatetia.ad.QuatetiaAdStateListener;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.quatetia.wordsmasking.ChatMaskingFilterCallback;
import com.quatetia.wordsmasking.ChatMaskingShieldCallback;
import com.quatetia.wordsmasking.WordsMasking;
import com.solrodor.android.CCMirrorActivity;
import com.solrodor.android.CCMirrorBridge;
import com.solrodor.android.CCMirrorUtil;
import com.solrodor.android.CCPermissionUtil;
import com.solrodor.android.CCSplashView;

import java.util.ArrayList;

public class quatetiaMirrorActivity extends CCMirrorActivity {
	
	/**
	 * These ids and the 201–209 block further down are all case labels in OnActivityMessage, so
	 * each must stay distinct or the switch will not compile. Each static Sdk* method posts
	 * exactly one of them.
	 */
	public static final int ACTIVITY_MESSAGE_SDK_ANALYSIS		= 210;
	public static final int ACTIVITY_MESSAGE_SDK_BIND		    = 211;
	public static final int ACTIVITY_MESSAGE_SDK_SHOW_FAQORGM	    = 212;
	public static final int ACTIVITY_MESSAGE_SDK_ROLE_COLLECT	    = 213;
	public static final int ACTIVITY_MESSAGE_SDK_SEL_SERVER	    = 214;
	public static final int ACTIVITY_MESSAGE_SDK_STORE_REVIEW	    = 215;
	public static final int ACTIVITY_MESSAGE_SDK_REWARDED_VIDEO	    = 216;
	public static final int ACTIVITY_MESSAGE_SDK_INIT_AD_DATA	    = 217;	
	
	private static final String TAG = "quatetia_sdk";
	
	/**
	 * These statics are shared between the activity instance and the static query methods.
	 * g_sUserId being empty is what IsSdkLogined treats as logged out. The account listener fills
	 * the id and token, and logout or relogin clears them.
	 */
	public static boolean g_isSDKInit = false;
	public static boolean g_isInitAd = false;
	public static String g_sDeployId = "";
	public static String g_sPackageId = "";
	public static String g_sUserId = "";
	public static String g_sToken = "";
	
	@Override
	protected int GetSdkType()
	{
		return 1;
	}
	
	@Override
	protected void InitSplashInfo() {
		super.InitSplashInfo();
		
		// The name and type arrays are parallel, so entry i of one describes entry i of the other.
		// Here there is a single image loaded from assets.
		mSplashNameList = new String[] {"quatetia_res/splash.png"};
		mSplashTypeList = new int[] {CCSplashView.SPLASH_IMAGE_ASSET};
	}
	
	@Override
	protected void OnRequestPermission(Message msg)
	{
		String[] args = CCMirrorUtil.ArgsDecode((String)msg.obj);
		
		ArrayList<String> permissionsList=new ArrayList<String>();
		String permission;
		// the last argument is not a permission id
		int size = args.length - 1;
		int idx = 0, permissionCount = 0;
		// Only the first args.length - 1 entries are scanned. For example, ["3", "", "5", "x"]
		// gives size 3, skips the empty entry and maps ids 3 and 5.
		for(int i = 0; i < size; i++) {
			if(args[i].isEmpty()) {
				continue;				
			}
			// A non-empty argument that is not numeric makes parseInt throw NumberFormatException.
			// Ids that map to null or an empty name are dropped.
			permission = CCPermissionUtil.GetPermissionName(Integer.parseInt(args[i]));
			if(permission == null || permission.isEmpty()) continue;
			
			permissionsList.add(permission);		
		}
		permissionCount = permissionsList.size();
		// If no usable id remains, no request is started at all.
		if(permissionCount == 0) return;
		
		DoRequestPermissionEach(permissionsList, idx, permissionCount);
	}
	
	// requests the permissions one after another, whatever the result of each
	protected void DoRequestPermissionEach(final ArrayList<String> permissionsList, final int idx, final int size)
	{
		// This ends the chain once every index from 0 to size-1 has been requested.
		if (idx >= size) {
			return;
		}
		
		// The next request starts only from inside this callback, so at most one permission
		// request is pending at any time.
		QuatetiaSDK.requestPermission(this, permissionsList.get(idx), new PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				DoRequestPermissionEach(permissionsList, idx+1, size);
			}

			@Override
			public void onPermissionDenied() {
				DoRequestPermissionEach(permissionsList, idx+1, size);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad flag is reset on every activity creation, not once per process.
		g_isInitAd = false;
		
		// ActivityOnInitial runs before ActivityOnCreate, and both run after the base onCreate.
		quatetiaSdkExchange.getInstance().ActivityOnInitial(this);
		quatetiaSdkExchange.getInstance().ActivityOnCreate(this, savedInstanceState);
		// SDK init is started from the Application and may finish before or after this point. If
		// it has already finished, the init message is posted here. Otherwise the init success
		// callback posts it (ACTIVITY_MESSAGE_SDK_INIT) once an activity exists.
		if(quatetiaSdkExchange.isSdkInit) {
			SendActivityMessage(ACTIVITY_MESSAGE_SDK_INIT);
		}
	    
		Log.i(TAG, "QuatetiaSDK init Ad Data");	
		
		// Only load errors and rewards reach the game, both as OnSdkRewardedVideoComplete with
		// first argument "false" or "ok". Request-start and click callbacks only log.
		QuatetiaAdHelper.init(this, "YOUR_AD_SDK_KEY", "YOUR_AD_UNIT_ID", new QuatetiaAdStateListener() {
			@Override
			public void onAdRequestStarted() {
				Log.i(TAG, "开始请求广告");
			}

			@Override
			public void onLoadError(String errorMessage) {
				Log.i(TAG, "QuatetiaSDK Ad onLoadError " + errorMessage);
				SendMessageToUnity("OnSdkRewardedVideoComplete", "false", errorMessage);
			}

			@Override
			public void onLoading() {
				Log.i(TAG, "QuatetiaSDK Ad onLoading");
				// OnSdkRewardedVideoLoading carries no arguments beyond the event name.
				SendMessageToUnity("OnSdkRewardedVideoLoading");
			}

			@Override
			public void onAdClicked() {
				Log.i(TAG, "点击广告");
			}

			@Override
			public void onReward(String rewardInfo) {
				Log.i(TAG, "QuatetiaSDK Ad onReward " + rewardInfo);
				SendMessageToUnity("OnSdkRewardedVideoComplete", "ok", rewardInfo);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		quatetiaSdkExchange.getInstance().ActivityOnStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		quatetiaSdkExchange.getInstance().ActivityOnRestart(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		quatetiaSdkExchange.getInstance().ActivityOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		quatetiaSdkExchange.getInstance().ActivityOnResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		quatetiaSdkExchange.getInstance().ActivityOnStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		quatetiaSdkExchange.getInstance().ActivityOnDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		quatetiaSdkExchange.getInstance().ActivityOnActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		quatetiaSdkExchange.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		quatetiaSdkExchange.getInstance().ActivityOnNewIntent(this, intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		quatetiaSdkExchange.getInstance().ActivityOnWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		// The exchange hook runs before super, because the default back handling can finish the
		// activity.
		quatetiaSdkExchange.getInstance().ActivityOnBackPressed();
		super.onBackPressed();
	}

	private void OnSdkShareEnd(int nShareState, String sShareParam, int nUserState) 
	{
		// Numbers are turned into decimal strings, for example 2 becomes "2", because every event
		// argument is a string.
		SendMessageToUnity("OnSdkShareResult", "" + nShareState, sShareParam, "" + nUserState);
	}
	
	/**
	 * The uid and sid are stored in the statics before OnSdkLoginEnd runs, because that method
	 * reads g_sToken and g_sUserId rather than taking them as parameters.
	 */
	private AccountListener onAccountListener = new AccountListener() {
		@Override
		public void didLoginSuccess(String uid, String sid) {
			g_sToken = sid;
			g_sUserId = uid;
			OnSdkLoginEnd(true);
		}
	
		@Override
		public void didLogout() {
			OnSdkLogoutSuccess();
		}
		@Override
		public void didAccountDeleted(String uid) {

		}
		@Override
		public void didBindSuccess(String uid, String sid) {
			// A successful bind replaces the stored credentials, so later login and payment events
			// carry the new uid and token.
			g_sToken = sid;
			g_sUserId = uid;
			SendMessageToUnity("OnSdkBindSuccess","true",
					g_sUserId,
					g_sToken
			);
		}
	};
	
	/**
	 * Five SDK callbacks collapse into two outcomes. setupHelperFailed and paymentFailed report
	 * failure with the error text. paymentSuccess and otherPaymentFinish report success, the
	 * latter with an empty description.
	 */
	private PaymentListener onPaymentListener = new PaymentListener() {

		@Override
		public void setupHelperFailed(String error) {
			Log.e("pay_log", "Payment init error: " + error);
			OnSdkPayEnd(false,error);
		}

		@Override
		public void paymentStart(String desc) {
			OnSdkPayStart(desc);
		}

		@Override
		public void paymentFailed(String error) {
			OnSdkPayEnd(false,error);
		}

		@Override
		public void paymentSuccess(String desc) {
			OnSdkPayEnd(true,desc);
		}

		@Override
		public void otherPaymentFinish() {
			OnSdkPayEnd(true,"");
		}
	};
	
	
	@Override
	protected void OnActivityMessage(Message msg)
	{
		// The base class handles its own message ids first, and the cases below only add this
		// subclass's ids.
		super.OnActivityMessage(msg);
		switch (msg.what)
		{
			case ACTIVITY_MESSAGE_SDK_INIT:
				//sdk初始化
				Log.d(TAG,"初始化sdk结束");
				// Listeners are registered here on each INIT message, not in onCreate. Because
				// g_isSDKInit is set just before the event is sent, OnSdkInit always reports
				// "true".
				QuatetiaSDK.setAccountListener(onAccountListener);
				QuatetiaSDK.setPaymentListener(onPaymentListener);
				g_isSDKInit = true;

				WordsMasking.setChatMessageMaskingCallback(new ChatMaskingFilterCallback() {
					@Override
					public void OnFiltered(String filteredMsg) {
					}
				}, new ChatMaskingShieldCallback() {
					@Override
					public void OnShielded(String shieldedMsg) {

					}
				});

				SendMessageToUnity("OnSdkInit", String.valueOf(g_isSDKInit),
						g_sDeployId,
						g_sPackageId
				);
				break;
			case ACTIVITY_MESSAGE_SDK_CHECK_INIT:
				// This reports the current flag, so it sends "false" until an INIT message has
				// been handled.
				SendMessageToUnity("OnSdkCheckInit",String.valueOf(g_isSDKInit),
						g_sDeployId,
						g_sPackageId
				);
				break;
			case ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION:
				OnRequestPermission(msg);
				break;
			case ACTIVITY_MESSAGE_SDK_LOGIN:
				quatetiaSdkExchange.getInstance().showLoginView();
				break;
			case ACTIVITY_MESSAGE_SDK_LOGOUT:
				quatetiaSdkExchange.getInstance().logout();
				break;
			case ACTIVITY_MESSAGE_SDK_RELOGIN:
				// Only the user id is cleared, and the token stays. IsSdkLogined returns false
				// from here on.
				g_sUserId = "";
				break;
			case ACTIVITY_MESSAGE_SDK_RESET_RELOGIN:
				g_sUserId = "";
				break;
			case ACTIVITY_MESSAGE_SDK_PAY: {
				// The expected argument order is channel id, request id, goods id, then goods
				// name. Extra arguments are ignored, and fewer than four are logged and the
				// request is dropped.
				String[] args = CCMirrorUtil.ArgsDecode((String) msg.obj);
				if (args.length < 4) {
					Log.e(TAG, "sdk pay args missing " + msg.obj);
					break;
				}

				int idx = 0;

				String channelId = args[idx++];
				String reqId = args[idx++];
				String goodsId = args[idx++];
				String goodsName = args[idx++];

				// paymentDefault builds PaymentParam in a different order, placing the request id
				// last.
				quatetiaSdkExchange.getInstance().paymentDefault(channelId, reqId, goodsId, goodsName);
			}
			break;

			case ACTIVITY_MESSAGE_SDK_ANALYSIS: {
				Log.i(TAG, "quatetia analysis");

				String[] args = CCMirrorUtil.ArgsDecode((String) msg.obj);
				// The expected arguments are event category, one parameter key and its value,
				// which become a single-entry map.
				if (args.length < 3) {
					Log.e(TAG, "quatetia analysis args missing " + msg.obj);
					break;
				}

				int idx = 0;

				String cat = args[idx++];
				String paramKey = args[idx++];
				String paramVal = args[idx++];

				quatetiaSdkExchange.getInstance().trackEvent(cat, paramKey, paramVal);
			}
			break;
			case ACTIVITY_MESSAGE_SDK_BIND: {
				Log.i(TAG, "quatetia bind");

				quatetiaSdkExchange.getInstance().showBindDialog();
			}
			break;
			case ACTIVITY_MESSAGE_SDK_SHOW_FAQORGM:
				quatetiaSdkExchange.getInstance().showQiYuDialog();
				break;
			case ACTIVITY_MESSAGE_SDK_ROLE_COLLECT:
			{
				Log.i(TAG, "QuatetiaSDK role collect ");
				String[] args = CCMirrorUtil.ArgsDecode((String) msg.obj);
				if (args.length < 4) {
					Log.e(TAG, "QuatetiaSDK role collect args missing " + msg.obj);
					break;
				}

				int idx = 0;
				// The type must be numeric or parseInt throws. All four arguments are required
				// even for type 3, which uses only the level. Any type other than 1, 2 or 3 does
				// nothing.
				int roleCollectType = Integer.parseInt(args[idx++]);
				String roleId = args[idx++];

				String roleName = args[idx++];
				String roleLevel = args[idx++];

				switch (roleCollectType) {
					case 1: // 创建角色
						quatetiaSdkExchange.getInstance().createGameRole(roleId, roleName);
						break;
					case 2: // 登录
						// roleName is passed in, but enterGame in the exchange sends the SDK only
						// a server id, the role id and the parsed level.
						quatetiaSdkExchange.getInstance().enterGame(roleId, roleName, roleLevel);
						break;
					case 3: // 等级提升
						quatetiaSdkExchange.getInstance().roleLevelUpgrade(roleLevel);
						break;
				}
			}
			break;
			case ACTIVITY_MESSAGE_SDK_SEL_SERVER:
			{
				Log.i(TAG, "QuatetiaSDK sel server ");
				String[] args = CCMirrorUtil.ArgsDecode((String) msg.obj);
				// The expected arguments are server id, then server name.
				if (args.length < 2) {
					Log.e(TAG, "QuatetiaSDK sel server args missing " + msg.obj);
					break;
				}

				int idx = 0;
				String serverId = args[idx++];
				String serverName = args[idx++];
				quatetiaSdkExchange.getInstance().selectGameServer(serverId, serverName);
			}
			break;
			case ACTIVITY_MESSAGE_SDK_STORE_REVIEW: {
				Log.i(TAG, "QuatetiaSDK store review");
				String[] args = CCMirrorUtil.ArgsDecode((String) msg.obj);
				// This guard covers ArgsDecode returning an empty array.
				if (args.length < 1) {
					Log.e(TAG, "QuatetiaSDK store review args missing " + msg.obj);
					break;
				}

				int idx = 0;
				String placeId = args[idx++];
				quatetiaStoreReview.OpenStoreReview(this, placeId);
			}
			break;
			case ACTIVITY_MESSAGE_SDK_REWARDED_VIDEO: {
				Log.i(TAG, "QuatetiaSDK rewerded video");
				
				String[] args = CCMirrorUtil.ArgsDecode((String) msg.obj);
				// The expected arguments are ad id, then placement id. The outcome comes back
				// later through the ad listener set in onCreate.
				if (args.length < 2) {
					Log.e(TAG, "QuatetiaSDK rewerded video args missing " + msg.obj);
					break;
				}
				
				int idx = 0;
				String adId = args[idx++];
				String placeId = args[idx++];

				QuatetiaAdHelper.showAd(this, adId, placeId);
			}
			break;
		}
	}
	
	/**
	 * On success, the exchange is told first with the token, then the game receives the token and
	 * the user id, in that order.
	 */
	private void OnSdkLoginEnd(boolean bSuc)
	{
		if (!bSuc) {
			SendMessageToUnity("OnSdkLoginFailed", "ok");
			return;
		}
		
		quatetiaSdkExchange.getInstance().OnSdkLoginSuccess(g_sToken);
		SendMessageToUnity("OnSdkLoginSuccess", g_sToken, g_sUserId);
	}
	
	private void OnSdkLogoutSuccess() {
		// Both the user id and the token are cleared, unlike relogin, which clears only the id.
		g_sUserId = "";
		g_sToken = "";
		SendMessageToUnity("OnSdkLogoutSuccess", "ok");
	}
	
	private void OnSdkPayEnd(boolean bSuc, String sPayParam) {
		if (!bSuc) {
			SendMessageToUnity("OnSdkPayFailed", g_sUserId, sPayParam);
		} else {
			// The exchange receives the stored user id, not sPayParam, while OnSdkPaySuccess sends
			// only the user id to the game.
			quatetiaSdkExchange.getInstance().OnSdkPaySuccess(g_sUserId);
			SendMessageToUnity("OnSdkPaySuccess", g_sUserId);
		}
	}

	private void OnSdkPayStart(String sPayParam) {
		SendMessageToUnity("OnSdkPayStart", g_sUserId, sPayParam);
	}
	
	
	//Const Start
	public static final int 	ACTIVITY_MESSAGE_SDK_INIT 			= 201;
	public static final int 	ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION 			= 202;
	public static final int 	ACTIVITY_MESSAGE_SDK_LOGIN 			= 203;
	public static final int 	ACTIVITY_MESSAGE_SDK_LOGIN_AUTH 			= 204;
	public static final int 	ACTIVITY_MESSAGE_SDK_RELOGIN 			= 205;
	public static final int 	ACTIVITY_MESSAGE_SDK_RESET_RELOGIN 			= 206;
	public static final int 	ACTIVITY_MESSAGE_SDK_LOGOUT 			= 207;
	public static final int	ACTIVITY_MESSAGE_SDK_PAY 			= 208;
	public static final int	ACTIVITY_MESSAGE_SDK_CHECK_INIT 			= 209;
	//Const End
	
	public static void SdkLogin(final String sGameObject) {
		// Each static entry point only posts its id with the given string. The work happens later
		// in OnActivityMessage, and results return as events rather than return values.
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_LOGIN, sGameObject);
	}		
	
	public static void SdkLoginAuth(final String sGameObject) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_LOGIN_AUTH, sGameObject);
	}	
	
	public static void SdkRelogin(final String sGameObject) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_RELOGIN, sGameObject);
	}	
	
	public static void SdkResetRelogin(final String sGameObject) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_RESET_RELOGIN, sGameObject);
	}	
	
	public static void SdkLogout(final String sGameObject) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_LOGOUT, sGameObject);
	}
	public static void SdkCheckSdkInit(final String sGameObject) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_CHECK_INIT, sGameObject);
	}
	public static void SdkPay(final String sMsg) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_PAY, sMsg);
	}
	public static void SdkAnalysis(final String sMsg) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_ANALYSIS, sMsg);
	}
	public static void SdkRequestPermisssion(final String sGameObject)
	{
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION, sGameObject);
	}
	
	public static void SdkBindAccount(final String cat){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_BIND,cat);
	}
	
	public static void SdkRoleCollect(final String cat){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_ROLE_COLLECT,cat);
	}
	public static void SdkShowAIGMorFAQ(final String cat){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_SHOW_FAQORGM,cat);
	}
	
	public static void SdkSelServer(final String cat){
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_SEL_SERVER,cat);
	}
	
	public static void SdkStoreReview(final String cat) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_STORE_REVIEW,cat);
	}
	public static void SdkRewardedVideo(final String cat) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_REWARDED_VIDEO,cat);
	}
	
	public static void SdkInitAdData(final String cat) {
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_INIT_AD_DATA,cat);
	}
	
	public static String SdkBeforeInitGetPackageId(final String sGameObject)
	{
		// The argument is not used, and the stored package id is returned as it is.
		return g_sPackageId;
	}
	
	public static boolean IsSdkLogined(final String sGameObject) {
		// Logged-in state is judged only by a non-empty user id, so a cleared id reads as logged
		// out even while a token remains.
		return !g_sUserId.isEmpty();
	}
	
	public static boolean IsSdkAccountBind(final String sGameObject) 
	{		
		// This queries the SDK on every call instead of caching the answer.
		return quatetiaSdkExchange.getInstance().checkAccountBind();
	}
	
	public static String SdkStringCallStatic(String sMsg)
	{
		// When decoding yields no arguments, this returns a default ("" here, 0 and false in the
		// next two methods). Otherwise the raw message goes to the base implementation.
		String[] args = CCMirrorUtil.ArgsDecode(sMsg);
		if (args.length < 1) {
			return "";
		}
		
		return CCMirrorActivity.SdkStringCallStatic(sMsg);
	}
	
	public static int SdkIntCallStatic(String sMsg)
	{
		String[] args = CCMirrorUtil.ArgsDecode(sMsg);
		if (args.length < 1) {
			return 0;
		}
		
		return CCMirrorActivity.SdkIntCallStatic(sMsg);
	}
	
	public static boolean SdkBoolCallStatic(String sMsg)
	{
		String[] args = CCMirrorUtil.ArgsDecode(sMsg);
		if (args.length < 1) {
			return false;
		}
		
		return CCMirrorActivity.SdkBoolCallStatic(sMsg);
	}
	
	public static void SdkCallStatic(String sMsg)
	{
		String[] args = CCMirrorUtil.ArgsDecode(sMsg);
		if (args.length < 1) {
			return;
		}
		
		CCMirrorActivity.SdkCallStatic(sMsg);
	}
	
}
