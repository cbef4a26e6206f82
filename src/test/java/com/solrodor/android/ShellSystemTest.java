/*
 * Drives the bridge's system features through Robolectric shadows and checks what Android and
 * Unity see. Local notifications are scheduled as alarms and posted when they fire. Permission
 * checks and requests are keyed by small integer codes. A screenshot watch is fed by a small
 * media-store provider plus a real file in the Pictures/Screenshots folder. The activity from
 * ShellRun is reused, and shot clears Unity's sent list before each screenshot, so every result
 * stands on its own.
 */
package com.solrodor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ShellSystemTest extends ShellRun {

    @Test
    public void localNotificationFiresIntoReceiverAndIsCancelled() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager posted = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE));
        CCMirrorBridge.SetLocalNotification(7, "Energy", "Your energy is full", 60);
        assertTrue(alarms.getScheduledAlarms().isEmpty()); // no exact-alarm grant
        // The same call is repeated after the grant. Firing the alarm's PendingIntent and idling
        // lets the receiver post notification 7 with the title and text that were given.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        CCMirrorBridge.SetLocalNotification(7, "Energy", "Your energy is full", 60);
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Notification n = posted.getNotification(7);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));
        // Posting creates exactly one notification channel.
        assertEquals(1, posted.getNotificationChannels().size());
        CCMirrorBridge.SetRepeatLocalNotification(8, "Daily", "Come back", 60, 3600);
        // The repeat interval is given in seconds, so 3600 becomes 3,600,000 ms in the scheduled
        // alarm.
        assertEquals(3600_000, alarms.peekNextScheduledAlarm().interval);
        CCMirrorBridge.RemoveLocalNotification(8);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Removing all also clears notifications already posted, so the one posted with id 7 is
        // gone too.
        CCMirrorBridge.RemoveAllLocalNotifications();
        assertEquals(0, posted.size());
    }

    @Test
    public void permissionChecksUseCodeTable() {
        // Code 4 maps to the camera permission: it is false until granted, and then the code check
        // and the named check agree. An unknown code such as 99 is reported false.
        assertFalse(CCMirrorBridge.CheckPermissionCode(4));
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CCMirrorBridge.CheckPermissionCode(4));
        assertTrue(CCMirrorBridge.CheckPermission(Manifest.permission.CAMERA));
        assertFalse(CCMirrorBridge.CheckPermissionCode(99));
    }

    @Test
    public void permissionRequestAsksForMissingOnesAndReportsGrants() {
        List<Integer> granted = new ArrayList<>();
        act.permissionGrantCallback = granted::add;
        // In "99||4|5|7", the unknown 99 and the empty field ask for nothing, 4 and 5 ask for
        // camera and fine location, and 7 becomes the request code. With one grant among the
        // results, the callback receives 7 once.
        CCMirrorActivity.DoRequestPermission("99||4|5|7");
        idle();
        PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);
        act.onRequestPermissionsResult(7, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(7), granted);
        // Once camera is granted, "4|8" asks nothing and reports 8 at once. "99|9" neither asks
        // nor reports, so the last request is still the one with code 7.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CCMirrorActivity.DoRequestPermission("4|8");
        CCMirrorActivity.DoRequestPermission("99|9");
        idle();
        assertEquals(List.of(7, 8), granted);
        assertEquals(7, shadowOf(act).getLastRequestedPermission().requestCode);
    }

    @Test
    public void screenshotInWatchedFolderReachesUnityWhileResumedAndOpen() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        // The provider answers any query under the "media" authority with the single row that shot
        // last set.
        MediaStoreRow media = Robolectric.setupContentProvider(MediaStoreRow.class, "media");
        // Unity hears of a screenshot only while the activity is resumed and the observer open:
        // pausing blocks screenshot 2, resuming restores reports, and closing blocks screenshot 4.
        act.openSysShotObserver();
        Thread.sleep(1000); // the row's time is in seconds, after the watch started
        assertTrue(shot(media, dir, 1));
        ctl.pause();
        assertFalse(shot(media, dir, 2));
        ctl.resume();
        // Waits another full second so the next row's seconds timestamp falls after the resume, as
        // after opening.
        Thread.sleep(1000);
        assertTrue(shot(media, dir, 3));
        act.closeSysShotObserver();
        assertFalse(shot(media, dir, 4));
    }

    /** The host's part: a new screenshot file and its media-store row; true when Unity heard of it. */
    static boolean shot(MediaStoreRow media, File dir, int n) throws Exception {
        // Clearing first means got only sees a message this screenshot caused.
        UnityPlayer.sent.clear();
        String name = "Screenshot_" + n + ".png";
        // The row holds the file path, 320, 470 and the time in whole seconds. Its values line up
        // by position with the projection the querying code passes.
        media.row = new Object[] {dir + "/" + name, 320, 470, System.currentTimeMillis() / 1000};
        // The row is set before the file is written, so it is already in place once the file
        // exists.
        Files.write(new File(dir, name).toPath(), new byte[] {1});
        // Polls up to 30 times, each round 50 ms of real time plus 500 ms of main-looper time.
        // That gives a report delayed on the main thread up to 15 s of simulated time.
        for (int i = 0; i < 30 && !got("OnSysScreenShot"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return got("OnSysScreenShot");
    }

    public static class MediaStoreRow extends ContentProvider {
        Object[] row;
        public boolean onCreate() { return true; }
        /**
         * Builds a cursor with exactly the caller's projection and the one stored row.
         * MatrixCursor rejects the row unless it has as many values as the projection has columns.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(row);
            return c;
        }
        /**
         * The remaining operations are no-ops that return null or zero.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
