/*
 * Static entry points that a game calls, each passing its arguments to the shared SdkCore instance
 * and returning whatever that instance returns. The login view, account center and auto-login
 * calls first ask SdkCore to prepare the screen and then record a "loginRegisterWindowPopup"
 * event. A few calls add their own checks before forwarding: permission requests are granted at
 * once when the permission is already held, and the bind dialog is skipped for an account that is
 * already bound. Several calls record an event under a fixed name with an empty parameter map and
 * do nothing else.
 */
package com.quatetia.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;

import app.overlay.Logger;
import app.overlay.SdkCore;
import app.overlay.PermissionHelper;
import app.overlay.PermissionManager;

import java.util.HashMap;
import java.util.Map;

public class QuatetiaSDK {
    /**
     * Holds no state; every member is static, so an instance adds nothing.
     */
    public QuatetiaSDK() {
    }

    /**
     * TextUtils.isEmpty is true for both null and "", but either case is only logged, and SdkCore
     * still receives that client ID.
     */
    public static void init(Application application, String clientId, InitializeListener listener) {
        if (TextUtils.isEmpty(clientId)) {
            Log.e("Quatetia", "Init error with empty Client ID");
        }

        SdkCore.getInstance().init(application, clientId, listener);
    }

    public static void init(Application application, String clientId) {
        // Passes a null listener, so whether a missing listener is tolerated is up to
        // SdkCore.init.
        init(application, clientId, null);
    }

    /**
     * Records the same event name as showAccountCenter and autoLogin, so the event alone does not
     * say which screen was opened.
     */
    public static void showLoginView() {
        SdkCore.getInstance().prepareLoginView();
        SdkCore.getInstance().trackEvent("loginRegisterWindowPopup", new HashMap());
    }

    public static void trackEvent(String eventName, Map<String, Object> params) {
        SdkCore.getInstance().trackEvent(eventName, params);
    }

    /**
     * Has the same signature as trackEvent but reaches a separate SdkCore method, so the two are
     * not interchangeable.
     */
    public static void trackEvent2(String eventName, Map<String, Object> params) {
        SdkCore.getInstance().trackEvent2(eventName, params);
    }

    public static void selectGameServer(String serverId, String serverName) {
        SdkCore.getInstance().selectGameServer(serverId, serverName);
    }

    public static void setAccountListener(AccountListener listener) {
        SdkCore.getInstance().setAccountListener(listener);
    }

    public static void setPaymentListener(PaymentListener listener) {
        SdkCore.getInstance().setPaymentListener(listener);
    }

    public static void showAccountCenter() {
        SdkCore.getInstance().prepareAccountCenter();
        SdkCore.getInstance().trackEvent("loginRegisterWindowPopup", new HashMap());
    }

    public static void autoLogin() {
        SdkCore.getInstance().prepareAutoLogin();
        SdkCore.getInstance().trackEvent("loginRegisterWindowPopup", new HashMap());
    }

    public static void createGameRole(String roleId, String roleName) {
        SdkCore.getInstance().createGameRole(roleId, roleName);
    }

    public static void enterGame(String serverId, String roleId, int roleLevel) {
        SdkCore.getInstance().enterGame(serverId, roleId, roleLevel);
    }

    public static void roleLevelUpgrade(int roleLevel) {
        SdkCore.getInstance().roleLevelUpgrade(roleLevel);
    }

    public static void paymentDefault(PaymentParam paymentParams) {
        SdkCore.getInstance().paymentDefault(paymentParams);
    }

    public static void onGameResourceLoading(String resourceName, String resourcePackageUrl, long packageSize, long downloadedSize, float currentSpeed) {
        SdkCore.getInstance().onGameResourceLoading(resourceName, resourcePackageUrl, packageSize, downloadedSize, currentSpeed);
    }

    public static void onGameResourceLoadError(String resourceName) {
        SdkCore.getInstance().onGameResourceLoadError(resourceName);
    }

    /**
     * A null context is logged but still passed on to PermissionHelper and PermissionManager. When
     * the permission is already held, onPermissionGranted runs at once on the caller's thread;
     * otherwise PermissionManager handles the request. A null callback fails with a
     * NullPointerException on the granted path.
     */
    public static void requestPermission(final Context context, String permission, PermissionCallback callback) {
        Log.i("Quatetia_SDK", "context=" + context);
        Log.i("Quatetia_SDK", "permission=" + permission);
        if (context == null) {
            Log.i("Quatetia_SDK", "context == null");
        }
        if (PermissionHelper.checkPermission(context, permission)) {
            callback.onPermissionGranted();
        } else {
            PermissionManager.getInstance(context).requestPermission(permission, callback);
        }
    }

    public static void requestScheduleExtraAlarmPermission(Context context, AlarmManager alarmManager, String permission, PermissionCallback callback) {
        PermissionHelper.requestExtraAlarmPermission(context, alarmManager, permission, callback);
    }

    public static void showCafe() {
        SdkCore.getInstance().showCafe();
    }

    public static void showFeedback() {
        SdkCore.getInstance().showFeedback();
    }

    /**
     * Logs the call before SdkCore clears the session, so the marker is written even if logout
     * then throws.
     */
    public static void logout() {
        Logger.log("Logout.call");
        SdkCore.getInstance().logout();
    }

    public static boolean accountIsBinded() {
        return SdkCore.getInstance().isAccountBinded();
    }

    public static void translate(String content, String fromLang, String toLang, TranslationCallback callback) {
        SdkCore.getInstance().translate(content, fromLang, toLang, callback);
    }

    public static void showBindDialog() {
        // Checks the bind state itself, so SdkCore.showBindDialog is never reached for an account
        // that is already bound; that case only logs.
        if (!accountIsBinded()) {
            SdkCore.getInstance().showBindDialog();
        } else {
            Log.i("QuatetiaLog", "Account is bind, no need to bind again");
        }
    }

    public static void setOdmServiceCallback(OdmServiceCallback callback) {
        SdkCore.getInstance().setOdmServiceCallback(callback);
    }

    public static void showOdmService() {
        SdkCore.getInstance().showOdmService();
    }

    public static void openVipCustomerService() {
        SdkCore.getInstance().openVipCustomerService();
    }

    public static void setVipCustomerServiceMessageCallback(VipCustomerServiceMessageCallback callback) {
        SdkCore.getInstance().setVipCustomerServiceMessageCallback(callback);
    }

    public static Map<String, Map<String, String>> getProductInfoMap() {
        return SdkCore.getInstance().getProductInfoMap();
    }

    /**
     * This method and the two below take no arguments and only record an event under their own
     * fixed name with empty parameters.
     */
    public static void startLoadingImage() {
        SdkCore.getInstance().trackEvent("startLoadingImage", new HashMap());
    }

    public static void cdnDownloadStart() {
        SdkCore.getInstance().trackEvent("cdnDownloadStart", new HashMap());
    }

    public static void cdnDownloadEnd() {
        SdkCore.getInstance().trackEvent("cdnDownloadEnd", new HashMap());
    }
}
