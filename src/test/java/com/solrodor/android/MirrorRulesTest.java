/*
 * Checks CCMirrorUtil's bridge-message format and process checks, and CCNetUtil's network state
 * and IMEI, against Robolectric's shadows with CCMirrorApplication as the application.
 */
package com.solrodor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@Config(application = CCMirrorApplication.class)
@RunWith(RobolectricTestRunner.class)
public class MirrorRulesTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void argsDecodeAndEncodeAreOneFormat() {
        // Null and empty input both decode to an empty array.
        assertEquals(0, CCMirrorUtil.ArgsDecode(null).length);
        assertEquals(0, CCMirrorUtil.ArgsDecode("").length);
        assertArrayEquals(new String[] {"channel", "req", "goods", "name"}, CCMirrorUtil.ArgsDecode("channel|req|goods|name"));
        // Splitting on '|' keeps empty fields, the trailing one too: "a||b|" gives four fields.
        assertArrayEquals(new String[] {"a", "", "b", ""}, CCMirrorUtil.ArgsDecode("a||b|"));
        // The backslash escapes '|' and '\' and null is written as empty: "x|y" becomes x\|y and
        // "z\" becomes z\\.
        assertEquals("m|x\\|y||z\\\\", CCMirrorUtil.EncodeBridgeMessage("m", "x|y", null, "z\\"));
        assertArrayEquals(new String[] {"m", "x|y", "", "z\\"}, CCMirrorUtil.ArgsDecode(CCMirrorUtil.EncodeBridgeMessage("m", "x|y", "", "z\\")));
        assertEquals("OnWebViewCreate", CCMirrorUtil.EncodeBridgeMessage("OnWebViewCreate"));
    }

    @Test
    public void processesOfThePackage() {
        String pkg = app.getPackageName();
        // The shadow's default process list counts the current process as the app's process.
        assertTrue(CCMirrorUtil.IsAppProcess(app));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
                new RunningAppProcessInfo(pkg + ":push", Process.myPid(), null),
                new RunningAppProcessInfo(pkg, 4242, null), new RunningAppProcessInfo("other.app", 4343, null)));
        // This pid now runs under the name pkg:push, which no longer counts as the app process.
        assertFalse(CCMirrorUtil.IsAppProcess(app));
        // Two of the three entries belong to the package; other.app is not counted.
        assertEquals(2, CCMirrorUtil.IsAppAlive(app, pkg));
    }

    @Test
    public void networkStateAndImei() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network gives 0, and a connected Wi-Fi network gives 1.
        assertEquals(0, CCNetUtil.GetNetworkState(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, CCNetUtil.GetNetworkState(app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("490154203237518");
        // Without READ_PHONE_STATE the IMEI is returned as an empty string; once it is granted the
        // real value comes back.
        assertEquals("", CCNetUtil.GetImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("490154203237518", CCNetUtil.GetImei(app));
    }
}
