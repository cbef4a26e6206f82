/*
 * Checks the shell's start-up under Robolectric. The Application sets up the bridge only in the
 * app's main process. The activity shows a splash over the Unity player until the game reports
 * ready, and shows it again on request. A screen resize reaches Unity only when the display size
 * actually changes. Each test starts from the activity ShellRun has already set up, with Unity's
 * sent list cleared.
 */
package com.solrodor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.List;

public class ShellStartTest extends ShellRun {

    @Test
    public void appStartSetsUpBridgeOnlyInAppProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, CCMirrorBridge.GetAppContext());
        assertEquals("quatetia", CCMirrorBridge.GetPfTitle());
        // Clearing the context first means the null check below shows that the second onCreate set
        // nothing, rather than reading a value left from the first start.
        CCMirrorBridge.mAppContext = null;
        // The only process listed under this pid is named the package plus ":push", so the
        // Application sees itself running outside the main app process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
                new RunningAppProcessInfo(app.getPackageName() + ":push", Process.myPid(), null)));
        app.onCreate();
        assertNull(CCMirrorBridge.GetAppContext());
    }

    @Test
    public void activityShowsSplashUntilGameReadyAndAgainOnRequest() throws Exception {
        assertSame(act, CCMirrorBridge.GetActivity());
        assertNotEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(0, act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // At start the single child is the splash. After DoGameReady a second view appears and
        // then both go, so the test waits for 2 before 0, each wait bounded by waitFor's five
        // seconds.
        assertEquals(1, act.mUnityPlayer.getChildCount());
        CCMirrorActivity.DoGameReady("");
        waitFor(() -> act.mUnityPlayer.getChildCount() == 2);
        waitFor(() -> act.mUnityPlayer.getChildCount() == 0);
        CCMirrorBridge.DoShowSplash(1);
        idle();
        // The splash shown on request is centred rather than scaled, and its drawable is 48 px
        // wide.
        ImageView repeat = (ImageView) act.mUnityPlayer.getChildAt(0);
        assertEquals(ImageView.ScaleType.CENTER, repeat.getScaleType());
        assertEquals(48, repeat.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void screenResizeReachesUnityOnlyOnChange() {
        // A configuration change with an unchanged display sends nothing. After the display
        // becomes 470 by 320 dp, one change sends exactly one message carrying width then height.
        ctl.configurationChange();
        assertTrue(UnityPlayer.sent.isEmpty());
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w470dp-h320dp");
        ctl.configurationChange();
        assertEquals(List.of("OnScreenResize|470|320"), UnityPlayer.sent);
    }
}
