/*
 * Runs the publisher build's activity against an SDK server started once per class on the address
 * the app's resource names. It checks the messages the game's calls send back to Unity and the
 * events the server records. Each test builds a fresh activity after resetting the ad helper and
 * Unity's sent list, then waits for the SDK's init to reach Unity. requestsDone joins HTTP request
 * threads so the server's records are complete before they are read. Events are filtered to this
 * device's id because the server is shared by every test in the class.
 */
package platform.quatetia.android;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static com.solrodor.android.ShellRun.got;
import static com.solrodor.android.ShellRun.idle;
import static com.solrodor.android.ShellRun.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.overlay.DeviceUtils;
import app.overlay.PermissionManager;
import com.android.billingclient.api.BillingClient;
import com.quatetia.ad.QuatetiaAdHelperTest;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.server.SdkServer;
import com.solrodor.android.CCMirrorActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The publisher build as the manifest starts it, against the SDK server stand-in: the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class QuatetiaBuildTest {
    // The quatetia_sdk_server setting: the server is up before the manifest's Application inits the SDK.
    public static final String SERVER = "http://127.0.0.1:18766/sdk/";
    /**
     * Shared by every test in the class; the init test stops it and starts a new one on the same
     * address.
     */
    static SdkServer server;
    quatetiaMirrorActivity act;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(SERVER);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() throws Exception {
        QuatetiaAdHelperTest.resetHelper();
        UnityPlayer.sent.clear();
        act = Robolectric.buildActivity(quatetiaMirrorActivity.class).setup().get();
        // Fails at once if the build's server setting differs from the address the server listens
        // on.
        assertEquals(SERVER, act.getString(R.string.quatetia_sdk_server));
        requestsDone();
        waitFor(() -> got("OnSdkInit|true||"));
    }

    /**
     * Idles once so queued work can start its requests, then joins each live HttpRequest thread
     * for up to 5 s. It idles again so callbacks posted to the main looper run.
     */
    static void requestsDone() throws Exception {
        idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HttpRequest) t.join(5000);
        }
        idle();
    }

    /** The server's records of the event from this test's device. */
    List<Map<String, String>> events(String event) {
        String device = DeviceUtils.getDeviceId(act);
        return server.events(event).stream().filter(e -> device.equals(e.get("deviceId"))).collect(Collectors.toList());
    }

    /**
     * Returns the most recent record of the event; the get throws IndexOutOfBoundsException when
     * there is none.
     */
    Map<String, String> last(String event) {
        List<Map<String, String>> events = events(event);
        return events.get(events.size() - 1);
    }

    /** Logs in and returns the uid and token that reached Unity. */
    static String[] login() throws Exception {
        quatetiaMirrorActivity.SdkLogin("");
        waitFor(() -> UnityPlayer.sent.stream().anyMatch(m -> m.startsWith("OnSdkLoginSuccess|")));
        // Only the first success message is read, so callers that log in twice clear sent in
        // between. Field 2 is returned as the uid and field 1 as the token; for example,
        // "OnSdkLoginSuccess|t|u" gives {u, t}.
        String[] fields = UnityPlayer.sent.stream().filter(m -> m.startsWith("OnSdkLoginSuccess|")).findFirst().get().split("\\|");
        return new String[] {fields[2], fields[1]};
    }

    @Test
    public void sdkInitReachesUnityWhenTheActivityComesFirstAndNotOnFailure() throws Exception {
        // Clearing the flag makes initApplication run again with the activity already present. The
        // init message must arrive, and a later check reports true.
        quatetiaSdkExchange.isSdkInit = false;
        UnityPlayer.sent.clear();
        quatetiaSdkExchange.getInstance().initApplication(act.getApplication());
        waitFor(() -> got("OnSdkInit|true||"));
        quatetiaMirrorActivity.SdkCheckSdkInit("");
        idle();
        assertTrue(got("OnSdkCheckInit|true||"));

        // Once the server refuses init with 503, the flag stays false and nothing reaches Unity.
        server.on("init", p -> { throw new SdkServer.Refused(503, "down"); });
        quatetiaSdkExchange.isSdkInit = false;
        UnityPlayer.sent.clear();
        quatetiaSdkExchange.getInstance().initApplication(act.getApplication());
        requestsDone();
        assertFalse(quatetiaSdkExchange.isSdkInit);
        assertTrue(UnityPlayer.sent.isEmpty());
        server.stop();
        server = SdkServer.start(SERVER);
    }

    @Test
    public void loginReloginAndLogout() throws Exception {
        login();
        assertTrue(quatetiaMirrorActivity.IsSdkLogined(""));
        // Relogin and reset-relogin each leave the user logged out. The second login clears sent
        // first so login() picks up the new success message.
        quatetiaMirrorActivity.SdkRelogin("");
        idle();
        assertFalse(quatetiaMirrorActivity.IsSdkLogined(""));
        UnityPlayer.sent.clear();
        login();
        quatetiaMirrorActivity.SdkResetRelogin("");
        idle();
        assertFalse(quatetiaMirrorActivity.IsSdkLogined(""));
        quatetiaMirrorActivity.SdkLogout("");
        waitFor(() -> got("OnSdkLogoutSuccess|ok"));
    }

    @Test
    public void bindAsksOnceAndReportsTheBoundAccount() throws Exception {
        String[] user = login();
        assertFalse(quatetiaMirrorActivity.IsSdkAccountBind(""));
        // The first bind shows a dialog confirmed by its positive button. Once bound, a second
        // bind shows no dialog, which is checked after resetting the shadow's latest dialog.
        quatetiaMirrorActivity.SdkBindAccount("");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> got("OnSdkBindSuccess|true|" + user[0] + "|" + user[1]));
        assertTrue(quatetiaMirrorActivity.IsSdkAccountBind(""));
        ShadowAlertDialog.reset();
        quatetiaMirrorActivity.SdkBindAccount("");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void payStartsThenFailsUnpaidOrSucceedsPaid() throws Exception {
        String uid = login()[0];
        quatetiaMirrorActivity.SdkPay("store|req1|gem_60|60 Gems");
        waitFor(() -> got("OnSdkPayFailed|" + uid + "|not paid"));
        // The start message must sit directly before the failure for req1: the failure's index
        // minus one equals the start's index.
        assertEquals(UnityPlayer.sent.indexOf("OnSdkPayFailed|" + uid + "|not paid") - 1, UnityPlayer.sent.indexOf("OnSdkPayStart|" + uid + "|req1"));
        int sent = UnityPlayer.sent.size();
        // A pay call with only three fields adds no Unity message even after its requests finish.
        quatetiaMirrorActivity.SdkPay("store|req2|gem_60");
        requestsDone();
        assertEquals(sent, UnityPlayer.sent.size());
        // The paid setting is static and outlives this test, so it is cleared in finally even when
        // the wait fails.
        BillingClient.setPaid(true);
        try {
            quatetiaMirrorActivity.SdkPay("store|req3|gem_300|300 Gems");
            waitFor(() -> got("OnSdkPaySuccess|" + uid));
        } finally {
            BillingClient.setPaid(false);
        }
    }

    @Test
    public void analysisRolesAndServerReachTheServer() throws Exception {
        login();
        // "levelStart|level" without a value adds no record, so only one levelStart is seen, with
        // level 3.
        quatetiaMirrorActivity.SdkAnalysis("levelStart|level|3");
        quatetiaMirrorActivity.SdkAnalysis("levelStart|level");
        quatetiaMirrorActivity.SdkSelServer("7|Seven");
        // The first field picks the record: 1 gives createGameRole, 2 gives enterGame at level 5
        // with server 7 from SdkSelServer, and 3 gives roleLevelUpgrade at level 6. Kind 9 adds no
        // later enterGame or upgrade, and the call without a level adds no upgrade.
        quatetiaMirrorActivity.SdkRoleCollect("1|r1|Hero|1");
        quatetiaMirrorActivity.SdkRoleCollect("2|r1|Hero|5");
        quatetiaMirrorActivity.SdkRoleCollect("3|r1|Hero|6");
        quatetiaMirrorActivity.SdkRoleCollect("9|r1|Hero|7");
        quatetiaMirrorActivity.SdkRoleCollect("3|r1|Hero");
        requestsDone();
        assertEquals(1, events("levelStart").size());
        assertEquals("3", last("levelStart").get("level"));
        assertEquals("Seven", last("selectGameServer").get("serverName"));
        assertEquals("Hero", last("createGameRole").get("roleName"));
        Map<String, String> enter = last("enterGame");
        assertEquals(List.of("7", "r1", "5"), List.of(enter.get("serverId"), enter.get("roleId"), enter.get("roleLevel")));
        assertEquals(1, events("roleLevelUpgrade").size());
        assertEquals("6", last("roleLevelUpgrade").get("roleLevel"));
    }

    @Test
    public void rewardedVideoLoadsThenCompletes() throws Exception {
        quatetiaMirrorActivity.SdkRewardedVideo("ad1");
        quatetiaMirrorActivity.SdkRewardedVideo("ad1|place1");
        waitFor(() -> got("OnSdkRewardedVideoComplete|ok|YOUR_AD_UNIT_ID"));
        // The message just before completion is the loading one. The placement from the second
        // call reaches the server as the AdReward event's extra.
        assertEquals("OnSdkRewardedVideoLoading", UnityPlayer.sent.get(UnityPlayer.sent.size() - 2));
        assertEquals("place1", last("AdReward").get("extra"));
    }

    @Test
    public void permissionsAreAskedOneAfterAnother() {
        CCMirrorActivity.DoRequestPermission("4|5|7");
        idle();
        assertEquals(CAMERA, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // Permissions are asked one at a time under PermissionManager's request code. Answering
        // the camera request, even with a denial, leads straight to the fine-location request.
        act.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void storeReviewAndFaqOpenTheirPages() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
        // Registering a match makes the market intent resolvable under Robolectric. The FAQ call
        // then opens the feedback page under the same server address.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        quatetiaMirrorActivity.SdkStoreReview("place1");
        idle();
        assertEquals(market.getData(), shadowOf(act).getNextStartedActivity().getData());
        quatetiaMirrorActivity.SdkShowAIGMorFAQ("");
        idle();
        assertEquals(SERVER + "page/feedback", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
