/*
 * Tests QuatetiaAdHelper's rewarded-ad flow under Robolectric. Each test resets the helper's
 * static fields by reflection, sets up the app-wide singletons the helper reads, starts an
 * SdkServer at the resource URL and calls init with a fresh ad unit and a listener that records
 * each callback as a string in told. The tests then call showAd and run the main looper until the
 * server has recorded the expected events. tearDown waits for report threads still in flight
 * before it stops the server.
 */
package com.quatetia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.overlay.AnalyticsLogger;
import app.overlay.AnalyticsProvider;
import app.overlay.ConfigPrefs;
import app.overlay.GameApp;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.server.SdkServer;
import platform.quatetia.android.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: the ad helper needs only what SDK init sets up, which setUp plays.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class QuatetiaAdHelperTest {
    /**
     * Static, so it keeps counting across the tests of the class and each test gets its own unit
     * name (unit0, unit1, …).
     */
    private static int units;
    /**
     * Callbacks may append while the polling lambdas read the list, and a copy-on-write list lets
     * both happen without ConcurrentModificationException.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private SdkServer server;
    private Activity activity;
    private String unit;
    private MaxRewardedAd ad;

    /** The helper's statics outlive a test in the sandbox, and only its first init counts. */
    public static void resetHelper() throws Exception {
        // Setting initialized to false passes a Boolean that reflection unboxes into the boolean
        // field, and rewardedAd becomes null, so the next init builds a new ad.
        for (String name : new String[]{"initialized", "rewardedAd"}) {
            Field f = QuatetiaAdHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("rewardedAd") ? null : false);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Must come before init, which only takes effect while initialized is false.
        resetHelper();
        Application app = RuntimeEnvironment.getApplication();
        GameApp.init(app);
        ConfigPrefs.init(app);
        AnalyticsProvider.getInstance().setAnalytics(new AnalyticsLogger());
        // Binds the server to the URL that the SDK's own resources name, so the helper's reports
        // reach it.
        server = SdkServer.start(app.getString(R.string.quatetia_sdk_server));
        activity = Robolectric.buildActivity(Activity.class).get();
        unit = "unit" + units++;
        // The tests depend on getInstance returning, for the same unit, the object the helper
        // uses, so flags set on ad steer the helper's ad.
        ad = MaxRewardedAd.getInstance(unit, app);
        QuatetiaAdHelper.init(app, "sdk-key", unit, new QuatetiaAdStateListener() {
            public void onLoading() { told.add("loading"); }
            public void onLoadError(String message) { told.add("error " + message); }
            public void onReward(String productId) { told.add("reward " + productId); }
            public void onAdRequestStarted() { told.add("request"); }
            public void onAdClicked() { told.add("clicked"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Reports still on their way would reach the next test's server.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // HttpRequest is a Thread, so each report still running is joined for up to 10 s.
            if (t instanceof HttpRequest) t.join(10000);
        }
        server.stop();
    }

    private int count(String event) {
        return server.events(event).size();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 rounds of running the main looper and sleeping 20 ms, about 10 s, then fails
     * if done still returns false.
     */
    private void show(double revenue, BooleanSupplier done) throws Exception {
        ad.revenue = revenue;
        QuatetiaAdHelper.showAd(activity, "placement", "x1");
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void rewardedVideoFromInitToReward() throws Exception {
        // Runs the load that init started, so the ad is ready before it is shown.
        idle();
        ad.userClicks = true;
        String[] events = {"AdStart", "adOrder", "AdPresent", "AdClicked", "AdReward", "AdDismiss",
                "ad_impression", "Ad_Impression_Revenue", "Total_Ads_Revenue_001"};
        show(0.02, () -> List.of(events).stream().allMatch(e -> count(e) == 1));
        // The second request and the isReady check at the end show that a new ad is requested
        // after the shown one.
        assertEquals(List.of("loading", "request", "clicked", "reward " + unit, "request"), told);
        String tradeId = server.events("AdReward").get(0).get("tradeId");
        // AdReward and AdDismiss carry the same tradeId, which ties both to one show.
        assertTrue(tradeId.startsWith("A"));
        assertEquals(tradeId, server.events("AdDismiss").get(0).get("tradeId"));
        assertEquals("x1", server.events("AdReward").get(0).get("extra"));
        assertEquals("0.02", server.events("ad_impression").get(0).get("value"));
        assertTrue(ad.isReady());
    }

    @Test
    public void showBeforeInitAndBeforeTheAdIsReadyAndAFailedFirstLoadIsRetried() {
        // The load init posted has not run yet, so this call is refused as not initialized.
        QuatetiaAdHelper.showAd(activity, "placement", "x1");
        // Set before idle so the pending first load fails; the next showAd then gets the loading
        // message.
        ad.failNextLoad = "no fill";
        idle();
        QuatetiaAdHelper.showAd(activity, "placement", "x1");
        assertEquals(List.of("error ad is not initialized, please try again later",
                "error ad is loading, please try again later"), told);
        // Advancing the clock 2 ms runs the retry, so the retry is scheduled within 2 ms of the
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertTrue(ad.isReady());
    }

    @Test
    public void orderRefused() throws Exception {
        // The server answers adOrder with status 500, so no order id is obtained.
        server.on("adOrder", p -> {
            throw new SdkServer.Refused(500, "no order");
        });
        idle();
        show(0.02, () -> told.size() == 2 && count("AdStart") == 1);
        assertEquals(List.of("loading", "error failed to get order id"), told);
        // Without an order id the ad is never presented.
        assertEquals(0, count("AdPresent"));
    }

    @Test
    public void revenueAccumulatesUntilItReachesOneCent() throws Exception {
        idle();
        // Running totals: 0.004 stays below one cent and sends nothing, and 0.004 + 0.008 = 0.012
        // sends the first Total_Ads_Revenue_001. The 0.02 alone then sends the second, so after
        // show i+1 there are i such events.
        double[] revenues = {0.004, 0.008, 0.02};
        for (int i = 0; i < 3; i++) {
            // Copied into an effectively final local so the lambda can capture it.
            int shown = i + 1;
            show(revenues[i], () -> count("AdDismiss") == shown && count("ad_impression") == shown);
            assertEquals(i, count("Total_Ads_Revenue_001"));
        }
    }

    @Test
    public void loadFailureIsRetried() throws Exception {
        idle();
        // The next load fails with this message, and the failure is reported to the server and to
        // the listener.
        ad.failNextLoad = "no fill";
        show(0, () -> count("AdFail") == 1);
        assertEquals("no fill", server.events("AdFail").get(0).get("error"));
        assertTrue(told.contains("error no fill"));
        // The ad stays not ready until the retry comes due within 2 ms.
        assertFalse(ad.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertTrue(ad.isReady());
    }
}
