/*
 * Robolectric tests of the floating icon overlay, run against a local SdkServer started at the
 * configured base URL. One test walks the full path: SDK init, then login, which attaches the icon
 * and reports the unread count through the VIP callback. It goes on through dragging and edge
 * docking, hiding through the remove dialog, a new message bringing the icon back with its tip,
 * and logout detaching it. The other test drives FloatWindowManager directly to pin the remove
 * zone to the pixel, the tip's side and one tip at a time. The helpers fake touches and advance
 * the main looper.
 */
package app.overlay;

import static android.content.DialogInterface.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.server.SdkServer;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import platform.quatetia.android.R;

/** The floating icon joined to login, and the rules of its remove panel and tip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatWindowTest {
    static SdkServer server;
    Application app = RuntimeEnvironment.getApplication();
    FloatWindowManager fwm = FloatWindowManager.getInstance();
    /**
     * A thread-safe list, because await polls it while the callback adds to it.
     */
    List<Integer> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) server = SdkServer.start(app.getString(R.string.quatetia_sdk_server));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T> T await(Supplier<T> what) throws InterruptedException {
        // Each round runs 10 ms of main-looper time and sleeps 10 ms of real time, so both looper
        // work and other threads can progress; null and FALSE count as not ready, and 500 rounds
        // give about 5 s.
        for (int i = 0; i < 500; i++, idle(10), Thread.sleep(10)) {
            T t = what.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
        }
        throw new AssertionError("timed out");
    }

    static ViewGroup root(Activity a) {
        // Null when the overlay is not attached to that activity.
        return a.getWindow().getDecorView().findViewWithTag("SDFSDFGameMenu");
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static FloatIconView icon(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof FloatIconView) return (FloatIconView) root.getChildAt(i);
        return null;
    }

    static TextView tip(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Skips any view whose text reads "Hide", so only the tip matches.
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                    && !((TextView) v).getText().toString().equals("Hide")) return (TextView) v;
        }
        return null;
    }

    /**
     * Drags the icon so its top left lands on x, y, and lifts the finger; a tap when x is null.
     * The last move repeats after a layout pass, so the panel sees the icon where it is.
     */
    static void drag(FloatIconView icon, Integer x, Integer y) {
        // Moves are measured from the down point at 0,0, so a move of x - x0 puts the icon's top
        // left at x; the large first move turns the gesture into a drag rather than a tap.
        int x0 = icon.getParams().x, y0 = icon.getParams().y;
        icon.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 0, 0, 0));
        if (x != null) {
            icon.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, 300, 300, 0));
            for (int i = 0; i < 2; i++, idle(50))
                icon.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, x - x0, y - y0, 0));
        }
        icon.dispatchTouchEvent(obtain(0, 0, ACTION_UP, 0, 0, 0));
        idle(50);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Drops the icon at x, y; true when that asked to hide it (the answer is cancel). */
    static boolean asks(FloatIconView icon, int x, int y) {
        // Reset so that dialog() returns only a dialog this drop opened.
        ShadowAlertDialog.reset();
        drag(icon, x, y);
        if (dialog() == null) return false;
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        idle(50);
        return true;
    }

    @Test
    public void iconFollowsTheActivitiesAfterLoginDragsAndShowsMessages() throws Exception {
        QuatetiaSDK.init(app, "game1");
        QuatetiaSDK.setVipCustomerServiceMessageCallback(heard::add);
        Activity a = activity();
        QuatetiaSDK.showLoginView();
        await(() -> root(a));
        assertEquals(0, (int) await(() -> heard.isEmpty() ? null : heard.remove(0)));
        Activity b = activity();
        // A second activity takes the overlay: a loses its root and b gains it.
        assertNull(root(a));
        ViewGroup root = root(b);
        FloatIconView icon = icon(root);
        int w = app.getResources().getDisplayMetrics().widthPixels, size = icon.getWidth();

        drag(icon, w / 2 + 10, 100);
        // Dropped right of centre, the icon docks at the right edge, x = w - size, and keeps its
        // y.
        assertEquals(w - size, icon.getParams().x);
        assertEquals(100, icon.getParams().y);

        // Dropped centred at the top, the icon hits the remove zone; after cancel it stays visible
        // and back at the right edge.
        assertTrue(asks(icon, w / 2 - size / 2, 0));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(w - size, icon.getParams().x);
        drag(icon, w / 2 - size / 2, 0);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(View.GONE, icon.getVisibility());

        // A new message and another login report 1 unread, show the icon again with the tip and
        // make its first child visible.
        server.addMessage(MessageManager.getInstance().getUserId());
        QuatetiaSDK.showLoginView();
        assertEquals(1, (int) await(() -> heard.isEmpty() ? null : heard.remove(0)));
        idle(50);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(app.getString(R.string.quatetia_new_message_coming_in_notice_text), tip(root).getText());
        assertEquals(View.VISIBLE, icon.getChildAt(0).getVisibility());

        ShadowAlertDialog.reset();
        // A tap clears the tip and opens a dialog naming the user id.
        drag(icon, null, null);
        assertNull(tip(root));
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(MessageManager.getInstance().getUserId()));

        QuatetiaSDK.logout();
        await(() -> icon.getParent() == null);
    }

    @Test
    public void panelZoneTipSideAndOneTipAtATime() throws Exception {
        GameApp.init(app);
        Activity a = activity();
        fwm.show(a);
        fwm.attach(a);
        idle(50);
        FloatIconView icon = icon(root(a));
        // 320 px wide screen at density 1: the panel spans x 60..260, y 0..70, less 20 px inside;
        // the icon is 56 px.
        assertFalse(asks(icon, 24, 0));
        assertTrue(asks(icon, 25, 0));
        assertTrue(asks(icon, 239, 89));
        assertFalse(asks(icon, 240, 0));
        assertFalse(asks(icon, 100, 90));

        // Docked left, the first tip sits just right of the 56 px icon, and the second call is
        // ignored while it shows.
        drag(icon, 10, 100);
        fwm.showTip(a, "one");
        fwm.showTip(a, "two");
        TextView tip = tip(root(a));
        assertEquals("one", tip.getText().toString());
        assertEquals(56, ((AbsoluteLayout.LayoutParams) tip.getLayoutParams()).x);
        // The tip is gone within 3000 ms.
        idle(3000);
        assertNull(tip(root(a)));
        drag(icon, 250, 100);
        fwm.showTip(a, "two");
        tip = tip(root(a));
        // Docked right, the tip ends at the icon's left edge: 320 - 56 - its width.
        assertEquals(320 - 56 - tip.getMeasuredWidth(), ((AbsoluteLayout.LayoutParams) tip.getLayoutParams()).x);
    }
}
