package com.solrodor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** The generic build's app (its Application, then the shell's activity), and what reached Unity. */
@Config(application = CCMirrorApplication.class)
@RunWith(RobolectricTestRunner.class)
public abstract class ShellRun {
    ActivityController<CCMirrorActivity> ctl;
    CCMirrorActivity act;

    @Before
    public void startActivity() {
        // UnityPlayer.sent is static and outlives each test, so it is emptied before the activity
        // starts; the messages sent during start-up then belong to this test.
        UnityPlayer.sent.clear();
        ctl = Robolectric.buildActivity(CCMirrorActivity.class).setup();
        act = ctl.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (at most 5 s, real time) for background threads, idling the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 tries of 50 ms each make the 5 s limit. The main looper is idled after each sleep,
        // so results posted from background threads get delivered.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test when the condition still does not hold after the last try.
        assertTrue(done.getAsBoolean());
    }

    public static boolean got(String message) {
        return UnityPlayer.sent.contains(message);
    }
}
