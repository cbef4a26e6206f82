/*
 * Launches the app as the launcher would and prints what happens. It starts the SDK server the
 * build expects, resolves the package's launcher activity from the manifest, and builds it with
 * the launch intent. It then steps simulated time, printing each change in the number of splash
 * views over the Unity player. Along the way it plays the game's part, reporting notch fit after
 * about one second and game ready after three.
 */
package com.solrodor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.quatetia.server.SdkServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.quatetia.android.QuatetiaBuildTest;

import java.time.Duration;

/** Starts the app the way Android does (not part of the suite): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception { // before the manifest's Application inits the SDK
        // Uses the same address the build test checks against the app's server setting.
        server = SdkServer.start(QuatetiaBuildTest.SERVER);
        System.out.println("start: SDK server stand-in at " + QuatetiaBuildTest.SERVER);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("start: application " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        System.out.println("start: launcher " + info.name);
        main.setClassName(info.packageName, info.name);
        // The cast requires the launcher activity to be a CCMirrorActivity; any other launcher
        // fails here with a ClassCastException.
        CCMirrorActivity act = (CCMirrorActivity) Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
        // Starting at -1 makes the first step always print.
        int views = -1;
        for (int step = 1; step <= 250; step++) { // 25 s of simulated time, 100 ms a step
            // Prints only on a change. The time shown is simulated time before this step's idle,
            // so step 1 prints 0 ms and step 11 prints 1000 ms.
            if (act.mUnityPlayer.getChildCount() != views) {
                views = act.mUnityPlayer.getChildCount();
                System.out.println("splash: " + views + " image view(s) over the Unity player at " + (step - 1) * 100 + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // the splash's Timer threads run in real time
            // Step 10 runs after 1000 ms of simulated time and step 30 after 3000 ms, so both game
            // calls arrive partway through the 25 s run.
            if (step == 10) {
                System.out.println("game: OnNotchFit(FULL_SCREEN)");
                CCMirrorBridge.OnNotchFit("FULL_SCREEN");
            }
            if (step == 30) {
                System.out.println("game: DoGameReady");
                CCMirrorActivity.DoGameReady("");
            }
        }
        // Printing whether the activity is finishing shows whether start-up closed it.
        System.out.println("start: done, " + act.getLocalClassName() + " finishing=" + act.isFinishing());
    }
}
