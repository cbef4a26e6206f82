/*
 * Calls CCMirrorBridge's static methods from the activity that ShellRun provides and checks what
 * reaches Android. The calls cover dialogs and restart, toasts, device and app facts, the web view
 * overlay, notch handling, saving files, opening the store, the back key and SDK passthroughs.
 * Calls that post work to the UI thread are followed by idle, and the bridge messages they send
 * are checked with got.
 */
package com.solrodor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ShellBridgeTest extends ShellRun {

    @Test
    public void dialogRestartsAppAndToastsShow() throws Exception {
        CCMirrorBridge.MessageWnd("Network lost", "Error");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        // The dialog's positive button relaunches the app's launch activity with CLEAR_TASK and
        // kills the current process.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent restart = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals(act.getPackageManager().getLaunchIntentForPackage(act.getPackageName()).getComponent(), restart.getComponent());
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // An empty text shows no toast.
        CCMirrorBridge.ShowToast("");
        assertEquals(0, ShadowToast.shownToastCount());
        CCMirrorBridge.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        CCMirrorBridge.MessageBox("info", "tip", false);
        // With false as the last argument, MessageBox shows "[tip]info" as a toast, which appears
        // only later, hence waitFor.
        waitFor(() -> ShadowToast.showedToast("[tip]info"));
    }

    @Test
    public void deviceAndAppFacts() {
        assertTrue(CCMirrorBridge.GetUUID().matches("[0-9a-f-]{36}"));
        // With 4096-byte blocks the 768 available blocks make 3,145,728 bytes, which is 3 MiB and
        // matches the "3" expected.
        ShadowStatFs.registerStats(CCMirrorBridge.GetTempDirectory(), 1000, 800, 768); // 4 KB blocks
        assertEquals("3", CCMirrorBridge.GetDiskSpaceFreeSize(CCMirrorBridge.GetTempDirectory()));
        assertEquals("robolectric|,robolectric|,robolectric", CCMirrorBridge.GetDeviceInfo());
        assertTrue(CCMirrorBridge.GetMacAddress().matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"));
        assertEquals("", CCMirrorBridge.GetImei());
        // The height 470 is the same one GetUnityPlayerViewHeight reports.
        assertEquals("320|470", CCMirrorBridge.GetDeviceDisplayRect());
        assertEquals("enUS", CCMirrorBridge.GetPreferredLanguage());
        // 35 is the API level this test runs under.
        assertEquals(35, CCMirrorBridge.GetCurrentApiVersion());
        assertEquals(act.getCacheDir().getAbsolutePath(), CCMirrorBridge.GetTempDirectory());
        assertEquals(470, CCMirrorBridge.GetUnityPlayerViewHeight());
        assertEquals("1.0", CCMirrorBridge.GetVersionName());
        assertEquals(1, CCMirrorBridge.GetVersionCode());
        assertEquals("platform.quatetia.android", CCMirrorBridge.GetPackageName());
        assertEquals("Quatetia Mirror", CCMirrorBridge.GetAppName());
        assertTrue(CCMirrorBridge.IsAssetFileExist("quatetia_res/splash.png"));
        assertFalse(CCMirrorBridge.IsAssetFileExist("quatetia_res/none.png"));
    }

    @Test
    public void webViewLifecycle() {
        CCMirrorBridge.WebViewCreate();
        // Creation is posted to the UI thread, so OnWebViewCreate is sent only after the looper
        // runs.
        idle();
        assertTrue(got("OnWebViewCreate"));
        ViewGroup content = act.findViewById(android.R.id.content);
        // The bridge adds its FrameLayout as the last child of the content view, holding the
        // WebView, which starts hidden.
        FrameLayout layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals(View.GONE, web.getVisibility());
        CCMirrorBridge.WebViewLoadUrl("http://127.0.0.1/news");
        CCMirrorBridge.WebViewSetMargins(1, 2, 3, 4);
        CCMirrorBridge.WebViewSetVisibility(true);
        assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(2, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, web.getVisibility());
        layout.layout(0, 0, 100, 50);
        // A layout pass sends the layout's new bounds 0,0,100,50 followed by further numbers.
        assertTrue(got("OnWebViewLayoutChange|0|0|100|50|0|0|320|470"));
        // http and https links load in the web view, while other schemes such as mailto are handed
        // to a started activity.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1/a"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@b.c"));
        assertEquals(Uri.parse("mailto:a@b.c"), shadowOf(act).getNextStartedActivity().getData());
        CCMirrorBridge.WebViewDestroy();
        // Destroy takes the layout out of the view tree.
        assertNull(layout.getParent());
    }

    @Test
    public void notchFitReportsNoNotchAndUnknownTypeFallsBack() {
        CCMirrorBridge.OnNotchFit("NO_SUCH_TYPE");
        idle();
        // An unknown type falls back and reports no notch, with short-edges cutout mode.
        assertTrue(got("OnNotchFit|false|0|0|robolectric"));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, act.getWindow().getAttributes().layoutInDisplayCutoutMode);
        CCMirrorBridge.OnNotchFitUnUse();
        idle();
        // OnNotchFitUnUse sets cutout mode to never.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, act.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void savesPngAndVideo() throws Exception {
        File src = new File(act.getCacheDir(), "shot.png");
        Files.copy(act.getAssets().open("quatetia_res/splash.png"), src.toPath());
        CCMirrorBridge.SavePngToPhoto(src.getPath(), "/Pictures/game/shot.png", "saved");
        assertTrue(got("OnSavePngToPhoto|true"));
        // The destination path is taken under external storage, and the success message is shown
        // as a toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/game/shot.png").length() > 0);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // A destination under a path that is a file cannot be written, so false is sent.
        CCMirrorBridge.SavePngToPhoto(src.getPath(), "/Pictures/game/shot.png/in-a-file.png", "saved");
        assertTrue(got("OnSavePngToPhoto|false"));
        File des = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "game/clip.mp4");
        // Run from a thread other than the UI thread; the file goes under DCIM.
        Thread game = new Thread(() -> CCMirrorBridge.SaveVideoFile(src.getPath(), "/game/clip.mp4", null));
        game.start();
        game.join();
        // The copy does not wait for the UI thread, whose looper stays idle here.
        for (int i = 0; i < 100 && des.length() < src.length(); i++) Thread.sleep(50);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(des.toPath()));
    }

    @Test
    public void appStoreOpensOnlyWhenAStoreHandlesIt() {
        // Without a store that resolves the market intent, nothing opens.
        assertFalse(CCMirrorBridge.OpenAppStore("", ""));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=platform.quatetia.android"));
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        // A null id falls back to the app's own package, and the intent is aimed at the given
        // store package.
        assertTrue(CCMirrorBridge.OpenAppStore(null, "com.store"));
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        assertEquals("com.store", started.getPackage());
    }

    @Test
    public void backKeyKeepsGameAndPassthroughsGiveDefaults() {
        CCMirrorBridge.onBackPressed();
        // The back key is handled without finishing the activity.
        idle();
        assertFalse(act.isFinishing());
        // Names the SDK does not handle give an empty string, 0 or false.
        assertEquals("", CCMirrorActivity.SdkStringCallStatic("GetChannel"));
        assertEquals(0, CCMirrorActivity.SdkIntCallStatic("GetLevel"));
        assertFalse(CCMirrorActivity.SdkBoolCallStatic("IsVip"));
    }
}
