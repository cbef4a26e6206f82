/*
 * Carries out the SDK's calls behind one eager instance. Most calls go through send, which builds
 * a request with RequestFactory and turns the server's answer into ok or fail; fire-and-forget
 * reports go through report instead. The session lives in SessionInfo and the login token in
 * ConfigPrefs, so loggedIn and loggedOut keep both in step and then tell SdkBootstrap, which shows
 * or removes the floating icon. init has to run first, because GameApp and ConfigPrefs are set up
 * there and almost every other call reads them.
 */
package app.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.network.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's work behind QuatetiaSDK. Requests run on their own threads, so listeners and
 * callbacks told of a server answer hear it on that thread.
 */
public class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();
    // ConfigPrefs.getConfig reads the server's config JSON from this key.
    private static final String CONFIG_KEY = "agqrasldfserwe";
    // The last login's token, kept for auto login.
    private static final String TOKEN_KEY = "quatetia_token";

    /**
     * These three may stay null; each use checks before calling.
     */
    private AccountListener accountListener;
    private PaymentListener paymentListener;
    private OdmServiceCallback odmServiceCallback;
    /**
     * Taken from the login answer's bound flag, set by a successful bind and cleared by loggedOut.
     */
    private boolean accountBinded = false;

    /**
     * The server's answer to one request: ok gets data of a resultCode 200 answer, fail gets the
     * message of any other answer or of a request error.
     */
    private interface Answer {
        /**
         * Runs on the request's thread; data is an empty object when a 200 answer has no data
         * field.
         */
        void ok(JSONObject data);

        void fail(String msg);
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    private SdkCore() {
    }

    /**
     * Arguments alternate key and value: map("roleId", "7", "roleName", "Mage") gives {roleId=7,
     * roleName=Mage}. The count must be even and every key a String, or the indexing or the cast
     * throws; a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Looks string resources up by name through the application context, so GameApp.init must have
     * run; an unknown name gives 0.
     */
    private static int string(String name) {
        return ResourceUtils.getStringId(GameApp.getContext(), name);
    }

    private void send(String event, Map<String, Object> params, final Answer answer) {
        HttpRequest request = RequestFactory.create(event, params);
        request.setListener(new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, JSONObject response) {
                // optInt gives 0 for a missing or non-numeric resultCode, so such an answer counts
                // as a failure, and optString gives "" when msg is missing.
                if (response.optInt("resultCode") != 200) {
                    answer.fail(response.optString("msg"));
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                answer.ok(data == null ? new JSONObject() : data);
            }

            @Override
            public void onError(HttpRequest request, Exception exception) {
                // The exception's message may be null, and fail receives it as it is.
                answer.fail(exception.getMessage());
            }
        });
        request.start();
    }

    private void report(String event, Map<String, Object> params) {
        // No listener is attached, so neither the answer nor a failure is seen by this class.
        RequestFactory.createTask(event, params).start();
    }

    /**
     * Sets up the app, prefs and analytics, then asks the server for its config; the config is
     * stored for ConfigPrefs.getConfig before the listener hears of success.
     */
    public void init(Application application, String clientId, final InitializeListener listener) {
        // GameApp and ConfigPrefs are set up before anything else, since string(), the session
        // code and the config reads all use them.
        GameApp.init(application);
        ConfigPrefs.init(application);
        SessionInfo.appId = clientId;
        AnalyticsProvider.getInstance().setAnalytics(new AnalyticsLogger());
        send("init", map(), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // The whole data object is kept as the config, so getProductInfoMap and openPage
                // can read its fields once init has succeeded.
                ConfigPrefs.setString(CONFIG_KEY, data.toString());
                if (listener != null) listener.onInitializeSuccess();
            }

            @Override
            public void fail(String msg) {
                Logger.error("init failed: " + msg);
                if (listener != null) listener.onInitializeFailure(msg);
            }
        });
    }

    public void setAccountListener(AccountListener listener) {
        this.accountListener = listener;
    }

    public void setPaymentListener(PaymentListener listener) {
        this.paymentListener = listener;
    }

    public void setOdmServiceCallback(OdmServiceCallback callback) {
        this.odmServiceCallback = callback;
    }

    public void setVipCustomerServiceMessageCallback(VipCustomerServiceMessageCallback callback) {
        MessageManager.getInstance().setListener(callback);
    }

    private void loggedIn(JSONObject data) {
        // Missing fields become "" or false rather than failing.
        SessionInfo.accountId = data.optString("accountId");
        SessionInfo.token = data.optString("token");
        accountBinded = data.optBoolean("bound");
        // Saving the token is what lets prepareAutoLogin sign in again next time.
        ConfigPrefs.setString(TOKEN_KEY, SessionInfo.token);
        if (accountListener != null) accountListener.didLoginSuccess(SessionInfo.accountId, SessionInfo.token);
        // The listener hears first; SdkBootstrap only posts the icon's work to the main thread, so
        // the icon appears after this method returns.
        SdkBootstrap.onLoggedIn();
    }

    /**
     * The login view signs in as the device's guest account; the server gives a new token.
     */
    public void prepareLoginView() {
        // A failed login is only logged; no listener is told.
        send("login", map(), new Answer() {
            @Override
            public void ok(JSONObject data) {
                loggedIn(data);
            }

            @Override
            public void fail(String msg) {
                Logger.error("login failed: " + msg);
            }
        });
    }

    /**
     * Signs in again with the saved token; with none, or one the server refuses, the login view
     * takes over.
     */
    public void prepareAutoLogin() {
        // loggedOut stores "" here, so after a logout auto login falls through to the login view.
        String token = ConfigPrefs.getString(TOKEN_KEY, "");
        if (TextUtils.isEmpty(token)) {
            prepareLoginView();
            return;
        }
        send("tokenLogin", map("token", token), new Answer() {
            @Override
            public void ok(JSONObject data) {
                loggedIn(data);
            }

            @Override
            public void fail(String msg) {
                // A refused token is not cleared here; the guest login that follows overwrites it
                // when it succeeds.
                Logger.log("auto login refused: " + msg);
                prepareLoginView();
            }
        });
    }

    /**
     * Shows the logged-in account with a button to switch account (logout, then the login
     * view); nobody logged in goes straight to the login view.
     */
    public void prepareAccountCenter() {
        Activity activity = GameApp.getCurrentActivity();
        // No activity in front also lands here, since the dialog needs one.
        if (TextUtils.isEmpty(SessionInfo.accountId) || activity == null) {
            prepareLoginView();
            return;
        }
        // AlertDialog must be built and shown on the main thread; the account id fills the string
        // resource's format argument.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(string("quatetia_account_center_text"), SessionInfo.accountId))
                .setNegativeButton(string("quatetia_cancel_btn_text"), null)
                .setPositiveButton(string("quatetia_switch_account_btn_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switching account means logout first, then a fresh login once the
                        // session is cleared, on the request's thread.
                        logout(new Runnable() {
                            @Override
                            public void run() {
                                prepareLoginView();
                            }
                        });
                    }
                })
                .show();
    }

    public void logout() {
        logout(null);
    }

    /**
     * The session is cleared whatever the server answers; then runs after didLogout.
     */
    private void logout(final Runnable then) {
        // then is passed on in both branches, so switching account reaches the login view even
        // after a failed logout.
        send("logout", map(), new Answer() {
            @Override
            public void ok(JSONObject data) {
                loggedOut(then);
            }

            @Override
            public void fail(String msg) {
                Logger.error("logout: " + msg);
                loggedOut(then);
            }
        });
    }

    private void loggedOut(Runnable then) {
        // Every session field is emptied, not nulled, so the isEmpty checks elsewhere see no
        // account.
        SessionInfo.accountId = "";
        SessionInfo.token = "";
        SessionInfo.serverId = "";
        SessionInfo.serverName = "";
        SessionInfo.roleId = "";
        SessionInfo.roleName = "";
        accountBinded = false;
        ConfigPrefs.setString(TOKEN_KEY, "");
        if (accountListener != null) accountListener.didLogout();
        // The icon's removal is posted to the main thread, then then runs straight away on this
        // thread.
        SdkBootstrap.onLoggedOut();
        if (then != null) then.run();
    }

    public boolean isAccountBinded() {
        return accountBinded;
    }

    /**
     * Asks the user in a dialog over the current activity; confirming binds the account at the
     * server.
     */
    public void showBindDialog() {
        Activity activity = GameApp.getCurrentActivity();
        if (activity == null) {
            Logger.error("no activity for the bind dialog");
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(string("quatetia_bind_notice_text"))
                .setNegativeButton(string("quatetia_cancel_btn_text"), null)
                .setPositiveButton(string("quatetia_confirm_btn_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bind request starts from the dialog's click on the main thread; its
                        // answer arrives on the request's thread.
                        send("bind", map(), new Answer() {
                            @Override
                            public void ok(JSONObject data) {
                                accountBinded = true;
                                if (accountListener != null) accountListener.didBindSuccess(SessionInfo.accountId, SessionInfo.token);
                            }

                            @Override
                            public void fail(String msg) {
                                Logger.error("bind failed: " + msg);
                            }
                        });
                    }
                })
                .show();
    }

    public void selectGameServer(String serverId, String serverName) {
        // The session keeps the chosen server even if the report never reaches the server.
        SessionInfo.serverId = serverId;
        SessionInfo.serverName = serverName;
        report("selectGameServer", map("serverId", serverId, "serverName", serverName));
    }

    public void createGameRole(String roleId, String roleName) {
        SessionInfo.roleId = roleId;
        SessionInfo.roleName = roleName;
        report("createGameRole", map("roleId", roleId, "roleName", roleName));
    }

    public void enterGame(String serverId, String roleId, int roleLevel) {
        SessionInfo.serverId = serverId;
        SessionInfo.roleId = roleId;
        // RequestFactory sends every value as text: roleLevel 30 goes out as "30".
        report("enterGame", map("serverId", serverId, "roleId", roleId, "roleLevel", roleLevel));
    }

    public void roleLevelUpgrade(int roleLevel) {
        report("roleLevelUpgrade", map("roleLevel", roleLevel));
    }

    public void trackEvent(String eventName, Map<String, Object> params) {
        // params must not be null, since RequestFactory walks its entries; null values are sent as
        // "".
        report(eventName, params);
    }

    /**
     * Goes through the SDK's analytics logger, whose events reach the server too.
     */
    public void trackEvent2(String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns a null value into "null" here, while trackEvent would send ""
            // for the same entry.
            bundle.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        AnalyticsLogger analytics = AnalyticsProvider.getInstance().getAnalytics();
        // Before init no logger is set, so the event is dropped without a word.
        if (analytics != null) analytics.logEvent(eventName, bundle);
    }

    public void onGameResourceLoading(String resourceName, String resourcePackageUrl, long packageSize, long downloadedSize, float currentSpeed) {
        // Numbers are sent as their text, e.g. currentSpeed 1.5f as "1.5" and packageSize 2048 as
        // "2048".
        report("gameResourceLoading", map("resourceName", resourceName, "resourcePackageUrl", resourcePackageUrl,
                "packageSize", packageSize, "downloadedSize", downloadedSize, "currentSpeed", currentSpeed));
    }

    public void onGameResourceLoadError(String resourceName) {
        report("gameResourceLoadError", map("resourceName", resourceName));
    }

    /**
     * paymentStart, then an order at the server, then the store; a paid purchase is completed at
     * the server before paymentSuccess, which carries the trade id.
     */
    public void paymentDefault(final PaymentParam param) {
        // The game's reqId is what paymentStart hears, while paymentSuccess later hears the
        // server's tradeId instead.
        if (paymentListener != null) paymentListener.paymentStart(param.getReqId());
        send("order", map("channelId", param.getChannelId(), "goodsId", param.getGoodsId(),
                "goodsName", param.getGoodsName(), "reqId", param.getReqId()), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // A missing tradeId becomes "", which is then passed to the store and to
                // paymentSuccess.
                buy(param, data.optString("tradeId"));
            }

            @Override
            public void fail(String msg) {
                if (paymentListener != null) paymentListener.paymentFailed(msg);
            }
        });
    }

    private void buy(PaymentParam param, final String tradeId) {
        // A fresh billing client per purchase; when it is not ready only setupHelperFailed is
        // told, not paymentFailed.
        BillingClient billing = new BillingClient();
        if (!billing.isReady()) {
            if (paymentListener != null) paymentListener.setupHelperFailed("billing not available");
            return;
        }
        billing.launchBillingFlow(param.getGoodsId(), tradeId, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean paid, String purchaseToken) {
                // An unpaid purchase never reaches the server.
                if (!paid) {
                    if (paymentListener != null) paymentListener.paymentFailed("not paid");
                    return;
                }
                send("orderComplete", map("tradeId", tradeId, "purchaseToken", purchaseToken), new Answer() {
                    @Override
                    public void ok(JSONObject data) {
                        if (paymentListener != null) paymentListener.paymentSuccess(tradeId);
                    }

                    @Override
                    public void fail(String msg) {
                        if (paymentListener != null) paymentListener.paymentFailed(msg);
                    }
                });
            }
        });
    }

    /**
     * The catalogue from the server's config: product id to its fields; empty before init.
     */
    public Map<String, Map<String, String>> getProductInfoMap() {
        Map<String, Map<String, String>> productInfo = new HashMap<String, Map<String, String>>();
        try {
            // Any JSON error stops the loop, so the map keeps only the products read before the
            // bad entry; a catalogue that is not a JSON object gives an empty map.
            JSONObject products = new JSONObject(ConfigPrefs.getConfig("products"));
            for (Iterator<String> ids = products.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject product = products.getJSONObject(id);
                Map<String, String> info = new HashMap<String, String>();
                for (Iterator<String> keys = product.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns numbers and booleans into text: {"price":0.99} gives price
                    // "0.99".
                    info.put(key, product.optString(key));
                }
                productInfo.put(id, info);
            }
        } catch (JSONException e) {
            Logger.error("no product catalogue: " + e.getMessage());
        }
        return productInfo;
    }

    /**
     * Opens the page the server's config names from the current activity; returns null when it
     * was opened, else why not.
     */
    private String openPage(String name) {
        String url = ConfigPrefs.getConfig(name);
        Activity activity = GameApp.getCurrentActivity();
        if (TextUtils.isEmpty(url) || activity == null) {
            Logger.error("cannot open " + name);
            // Example: with no cafeUrl in the config the result is "no page for cafeUrl", even
            // when no activity is in front either.
            return TextUtils.isEmpty(url) ? "no page for " + name : "no activity";
        }
        try {
            // The URL opens in whatever app handles ACTION_VIEW for it; with none the system
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return null;
        } catch (ActivityNotFoundException e) {
            return e.getMessage();
        }
    }

    public void showCafe() {
        // The result is ignored; only showOdmService passes it on.
        openPage("cafeUrl");
    }

    public void showFeedback() {
        openPage("feedbackUrl");
    }

    public void openVipCustomerService() {
        openPage("vipServiceUrl");
    }

    public void showOdmService() {
        String error = openPage("odmUrl");
        // The callback hears the outcome on the calling thread, right after the start attempt.
        if (odmServiceCallback == null) return;
        if (error == null) {
            odmServiceCallback.onSuccess();
        } else {
            odmServiceCallback.onFailure(error);
        }
    }

    public void translate(String content, String fromLang, String toLang, final TranslationCallback callback) {
        send("translate", map("content", content, "fromLang", fromLang, "toLang", toLang), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // callback is used without a null check, so it must be given; a missing text field
                // arrives as "".
                callback.onSuccess(data.optString("text"));
            }

            @Override
            public void fail(String msg) {
                callback.onFailure(msg);
            }
        });
    }
}
