/*
 * Tests the SDK client through QuatetiaSDK against an SdkServer that is shared by every test of
 * the class. Ear implements all the listener interfaces and writes each callback as a colon-joined
 * string into heard. await polls heard while running the main looper, and event polls the server's
 * records that carry this app's device id. Most tests begin with init, which waits for initOk
 * before it registers the account and payment listeners, and each test checks both the callbacks
 * heard and what the server recorded.
 */
package com.quatetia.sdk;

import static android.Manifest.permission.CAMERA;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.overlay.*;
import com.android.billingclient.api.BillingClient;
import com.google.gson.reflect.TypeToken;
import com.quatetia.sdk.interf.*;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.quatetia.server.SdkServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import platform.quatetia.android.R;

/** The SDK client through QuatetiaSDK against the SDK server stand-in; the shell is not needed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuatetiaSdkTest {
    /**
     * Static and started only when still null, so the first test starts it and every later test
     * reuses it until stopServer. Records build up, which is why event filters by device and
     * counts.
     */
    static SdkServer server;
    static String base;
    /**
     * A new instance per test, so heard starts empty each time.
     */
    Application app = RuntimeEnvironment.getApplication();
    List<String> heard = new CopyOnWriteArrayList<>();
    Ear ear = new Ear();

    /** Writes down every callback it hears as "name:args". */
    class Ear implements AccountListener, PaymentListener, InitializeListener, TranslationCallback,
            OdmServiceCallback, PermissionCallback, RequestListener {
        /**
         * For example hear("login", "u1", "s1") adds "login:u1:s1", and String.valueOf writes a
         * null argument as "null".
         */
        void hear(Object... s) { heard.add(String.join(":", Arrays.stream(s).map(String::valueOf).toArray(String[]::new))); }
        public void didLoginSuccess(String uid, String sid) { hear("login", uid, sid); }
        public void didLogout() { hear("logout"); }
        public void didAccountDeleted(String uid) { hear("deleted"); }
        public void didBindSuccess(String uid, String sid) { hear("bind", uid, sid); }
        public void setupHelperFailed(String e) { hear("setupFailed", e); }
        public void paymentStart(String d) { hear("payStart", d); }
        public void paymentFailed(String e) { hear("payFailed", e); }
        public void paymentSuccess(String d) { hear("paySuccess", d); }
        public void otherPaymentFinish() { hear("other"); }
        public void onInitializeSuccess() { hear("initOk"); }
        public void onInitializeFailure(String r) { hear("initFail", r); }
        public void onSuccess(String t) { hear("translated", t); }
        public void onFailure(String r) { hear("failure", r); }
        public void onSuccess() { hear("odmOk"); }
        public void onPermissionGranted() { hear("granted"); }
        public void onPermissionDenied() { hear("denied"); }
        /**
         * Records nothing, so request starts never show up in heard.
         */
        public void onStart(HttpRequest r) { }
        public void onResponse(HttpRequest r, JSONObject o) { hear("response"); }
        public void onError(HttpRequest r, Exception e) { hear("error", e.getMessage()); }
    }

    @Before
    public void startServer() throws Exception {
        base = app.getString(R.string.quatetia_sdk_server);
        if (server == null) server = SdkServer.start(base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that a later run of the class starts a new server.
        server = null;
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background request threads time between rounds of running the main
        // looper.
        Thread.sleep(10);
    }

    /** Waits for the first callback heard that starts with prefix, and forgets it. */
    String await(String prefix) throws InterruptedException {
        // Up to 1000 rounds of at least 10 ms each. A match is removed, so a second await with the
        // same prefix needs a newer callback.
        for (int i = 0; i < 1000; i++, idle()) {
            for (String s : heard) {
                if (s.startsWith(prefix)) { heard.remove(s); return s; }
            }
        }
        throw new AssertionError("never heard " + prefix + " in " + heard);
    }

    /** Waits for the server's n-th record of the event from this test's device. */
    Map<String, String> event(String name, int n) throws InterruptedException {
        List<Map<String, String>> mine = new ArrayList<>();
        // Rebuilds the list each round because the server's list grows. The loop stops once at
        // least n records are found, and the assertion then demands exactly n, so an extra record
        // also fails.
        for (int i = 0; i < 1000 && mine.size() < n; i++, idle()) {
            mine.clear();
            for (Map<String, String> e : server.events(name)) {
                if (e.get("deviceId").equals(DeviceUtils.getDeviceId(app))) mine.add(e);
            }
        }
        assertEquals(name, n, mine.size());
        return mine.get(n - 1);
    }

    void init() throws InterruptedException {
        QuatetiaSDK.init(app, "game1", ear);
        // Listeners are set only after initOk arrives; login and payment callbacks go to ear only
        // from then on.
        await("initOk");
        QuatetiaSDK.setAccountListener(ear);
        QuatetiaSDK.setPaymentListener(ear);
    }

    String[] login() throws InterruptedException {
        QuatetiaSDK.showLoginView();
        // Yields {"login", uid, sid}.
        return await("login").split(":");
    }

    Activity activity() {
        // setup() takes the activity through its start-up callbacks. Before any activity is built
        // the SDK reports "no activity", as supportPagesOpenTheServersLinks shows.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initStoresTheServersConfigOrReportsFailure() throws Exception {
        init();
        assertEquals("game1", event("init", 1).get("appId"));
        // The cafe URL from the server's init answer is stored in ConfigPrefs.
        assertEquals(base + "page/cafe", ConfigPrefs.getConfig("cafeUrl"));
        // An empty app id is refused by the server and reaches onInitializeFailure with its
        // reason.
        QuatetiaSDK.init(app, "", ear);
        assertEquals("initFail:unknown app", await("initFail"));
        // The overload without a listener still sends init, making the third record for this
        // device.
        QuatetiaSDK.init(app, "game1");
        event("init", 3);
    }

    @Test
    public void loginReusesTheSavedTokenAndLogoutClearsIt() throws Exception {
        init();
        String[] first = login();
        // autoLogin sends the saved session id as the token and returns the same user and session.
        QuatetiaSDK.autoLogin();
        assertArrayEquals(first, await("login").split(":"));
        assertEquals(first[2], event("tokenLogin", 1).get("token"));
        QuatetiaSDK.logout();
        await("logout");
        // logout clears the stored user id to an empty string.
        assertEquals("", MessageManager.getInstance().getUserId());
        QuatetiaSDK.autoLogin();
        String[] again = await("login").split(":");
        // A new login after logout keeps the user id but gets a new session id.
        assertEquals(first[1], again[1]);
        assertNotEquals(first[2], again[2]);

        activity();
        QuatetiaSDK.showAccountCenter();
        AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account " + again[1], shadowOf(center).getMessage().toString());
        // The account center's positive button logs out, and a login with yet another session
        // follows.
        center.getButton(BUTTON_POSITIVE).performClick();
        await("logout");
        assertNotEquals(again[2], await("login").split(":")[2]);
    }

    @Test
    public void bindDialogBindsAtTheServerOnce() throws Exception {
        init();
        activity();
        String[] user = login();
        assertFalse(QuatetiaSDK.accountIsBinded());
        QuatetiaSDK.showBindDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.quatetia_confirm_btn_text), dialog.getButton(BUTTON_POSITIVE).getText().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // The bind callback carries the same uid and sid as the login, so only the first word
        // differs.
        assertEquals(String.join(":", user).replace("login", "bind"), await("bind"));
        assertTrue(QuatetiaSDK.accountIsBinded());
        // Clears the latest dialog, so the null below shows that no dialog is opened for an
        // account already bound.
        ShadowAlertDialog.reset();
        QuatetiaSDK.showBindDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paymentIsUnpaidUnlessTheStorePays() throws Exception {
        init();
        login();
        assertEquals("0.99", QuatetiaSDK.getProductInfoMap().get("gem_60").get("price"));
        QuatetiaSDK.paymentDefault(new PaymentParam("ch", "gem_60", "60 Gems", "r1"));
        assertEquals("payStart:r1", await("payStart"));
        // While the store does not pay, a known product starts and then fails with "not paid".
        assertEquals("payFailed:not paid", await("payFailed"));
        QuatetiaSDK.paymentDefault(new PaymentParam("ch", "nothing", "?", "r2"));
        assertEquals("payFailed:unknown product", await("payFailed"));
        // BillingClient's flags are static. The finally block restores them so that later tests
        // see a store that is available and unpaid.
        try {
            BillingClient.setPaid(true);
            QuatetiaSDK.paymentDefault(new PaymentParam("ch", "gem_60", "60 Gems", "r3"));
            String trade = await("paySuccess").split(":")[1];
            // The trade id in paySuccess is the one the server recorded with orderComplete.
            assertEquals(trade, event("orderComplete", 1).get("tradeId"));
            BillingClient.setAvailable(false);
            QuatetiaSDK.paymentDefault(new PaymentParam("ch", "gem_60", "60 Gems", "r4"));
            // With the store unavailable the payment ends in setupHelperFailed.
            await("setupFailed");
        } finally {
            BillingClient.setPaid(false);
            BillingClient.setAvailable(true);
        }
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        init();
        QuatetiaSDK.trackEvent("shop", new HashMap<>(Map.of("item", "sword")));
        // The integer 7 is recorded by the server as the string "7".
        QuatetiaSDK.trackEvent2("chat", new HashMap<>(Map.of("words", 7)));
        QuatetiaSDK.startLoadingImage();
        QuatetiaSDK.cdnDownloadStart();
        QuatetiaSDK.cdnDownloadEnd();
        // The fourth argument, 40, is what the server records as downloadedSize.
        QuatetiaSDK.onGameResourceLoading("pack", "http://127.0.0.1/p", 100, 40, 2.5f);
        QuatetiaSDK.onGameResourceLoadError("pack");
        assertEquals("sword", event("shop", 1).get("item"));
        assertEquals("7", event("chat", 1).get("words"));
        for (String name : new String[]{"startLoadingImage", "cdnDownloadStart", "cdnDownloadEnd"}) event(name, 1);
        assertEquals("40", event("gameResourceLoading", 1).get("downloadedSize"));
        assertEquals("pack", event("gameResourceLoadError", 1).get("resourceName"));
    }

    @Test
    public void roleAndServerReachTheServerAndLaterRequests() throws Exception {
        init();
        QuatetiaSDK.selectGameServer("s1", "Alpha");
        QuatetiaSDK.createGameRole("r1", "Hero");
        // enterGame replaces the server id with s2, while the server name stays Alpha from
        // selectGameServer.
        QuatetiaSDK.enterGame("s2", "r1", 5);
        QuatetiaSDK.roleLevelUpgrade(6);
        assertEquals("Alpha", event("selectGameServer", 1).get("serverName"));
        assertEquals("Hero", event("createGameRole", 1).get("roleName"));
        assertEquals("5", event("enterGame", 1).get("roleLevel"));
        Map<String, String> up = event("roleLevelUpgrade", 1);
        // roleLevelUpgrade carries the new level together with the server and role fields kept
        // from the earlier calls.
        assertEquals(Arrays.asList("6", "s2", "Alpha", "r1", "Hero"),
                Arrays.asList(up.get("roleLevel"), up.get("serverId"), up.get("serverName"), up.get("roleId"), up.get("roleName")));
    }

    @Test
    public void supportPagesOpenTheServersLinks() throws Exception {
        init();
        QuatetiaSDK.setOdmServiceCallback(ear);
        QuatetiaSDK.showOdmService();
        // With no activity yet, the ODM page fails at once.
        assertEquals("failure:no activity", await("failure"));
        Activity activity = activity();
        QuatetiaSDK.showCafe();
        QuatetiaSDK.showFeedback();
        QuatetiaSDK.openVipCustomerService();
        QuatetiaSDK.showOdmService();
        await("odmOk");
        // getNextStartedActivity gives back the newest intent first, so the pages come in the
        // reverse of the call order.
        for (String page : new String[]{"odm", "vip", "feedback", "cafe"}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(base + "page/" + page, intent.getDataString());
        }
    }

    @Test
    public void translationComesFromTheServer() throws Exception {
        init();
        QuatetiaSDK.translate("good day", "en", "fr", ear);
        // The server answers by putting the target language in brackets before the text.
        assertEquals("translated:[fr] good day", await("translated"));
    }

    @Test
    public void permissionsAreAskedAndAnswered() throws Exception {
        init();
        Activity activity = activity();
        QuatetiaSDK.requestPermission(activity, CAMERA, ear);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is heard until the system's answer is delivered below.
        assertTrue(heard.isEmpty());
        PermissionManager.getInstance(activity).onRequestPermissionsResult(PermissionManager.REQUEST_CODE, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        await("granted");
        shadowOf(app).grantPermissions(CAMERA);
        QuatetiaSDK.requestPermission(activity, CAMERA, ear);
        // Once the permission is granted, the request answers at once, without asking again and
        // without waiting for the looper.
        assertEquals(Collections.singletonList("granted"), heard);

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        QuatetiaSDK.requestScheduleExtraAlarmPermission(activity, alarms, "android.permission.SCHEDULE_EXACT_ALARM", ear);
        // Without exact-alarm ability the request is answered denied and the exact-alarm settings
        // screen is opened.
        await("denied");
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        QuatetiaSDK.requestScheduleExtraAlarmPermission(activity, alarms, "android.permission.SCHEDULE_EXACT_ALARM", ear);
        // Once the alarm manager can schedule exact alarms, the same request is granted.
        await("granted");
    }

    @Test
    public void signedPayloadCarriesSessionFieldsUnlessGivenAndIsChecked() throws Exception {
        init();
        SessionInfo.serverId = "sessionServer";
        SessionInfo.roleId = "sessionRole";
        HashMap<String, String> params = new HashMap<>(Map.of("roleId", "mine", "platform", "ios"));
        JSONObject json = new JSONObject(HttpRequest.buildSignedJson(params, "probe"));
        // A roleId given in params is kept, a missing serverId is filled from SessionInfo,
        // platform is set to android over "ios", and the event name is added.
        assertEquals(Arrays.asList("mine", "sessionServer", "android", "probe"), Arrays.asList(json.getString("roleId"),
                json.getString("serverId"), json.getString("platform"), json.getString("event")));
        String url = UrlCodec.encode("probe");
        // The server checks the signed body and accepts it as sent.
        assertEquals(200, new JSONObject(HttpClient.getInstance().post(url, json.toString())).getInt("resultCode"));
        json.put("roleId", "forged");
        // Changing a field after signing makes the server refuse the body with 403.
        assertEquals(403, new JSONObject(HttpClient.getInstance().post(url, json.toString())).getInt("resultCode"));
    }

    @Test
    public void answerThatIsNotJsonOrNoAnswerReachesOnErrorAndAnAnsweredRequestIsNotSentAgain() throws Exception {
        init();
        // The server has no route for this path and answers "not found", which is not JSON.
        HttpRequest request = new HttpRequest(base.replace("/sdk/", "/elsewhere"), "probe", new HashMap<>());
        request.setListener(ear);
        // execute returns null on failure, and onError gets the localized network-error text.
        assertNull(request.execute());
        assertEquals("error:" + app.getString(R.string.quatetia_network_error), await("error"));
        // The failure is also reported to the server, with the raw answer as convertedJson.
        assertEquals("not found", event("requestError", 1).get("convertedJson"));
        HttpRequest answered = new HttpRequest(null, "answeredOnce", new HashMap<>());
        answered.setListener(new HttpCallback() {
            public void onSuccess(HttpRequest r, JSONObject o) { throw new IllegalStateException("handler failed"); }
            public void onError(HttpRequest r, Exception e) { }
        });
        // The onSuccess handler throws, and the server must still hold exactly one record of the
        // event.
        answered.execute();
        event("answeredOnce", 1);
        int closedPort;
        // Binds a free loopback port and closes it again, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { closedPort = socket.getLocalPort(); }
        HttpRequest unreachable = new HttpRequest("http://127.0.0.1:" + closedPort + "/sdk/probe", "probe", new HashMap<>());
        unreachable.setListener(ear);
        assertNull(unreachable.execute());
        await("error");
    }

    @Test
    public void utilities() {
        List<Integer> list = JsonUtils.fromJsonList("[1,2]", new TypeToken<List<Integer>>() { }.getType());
        assertEquals(Arrays.asList(1, 2), list);
        // Malformed JSON gives null instead of an exception.
        assertNull(JsonUtils.fromJsonList("{", new TypeToken<List<Integer>>() { }.getType()));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        assertEquals(NetworkStatus.WIFI, new UCNetworkInfo(wifi, false).getNetStatus());
        // A null NetworkInfo gives NONE, whatever the boolean flag says.
        assertEquals(NetworkStatus.NONE, new UCNetworkInfo(null, true).getNetStatus());
    }
}
