package app.overlay;

import android.app.Activity;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Joins the floating icon to the SDK: after a login it shows over the activity in front and moves
 * to each activity that resumes; logout removes it. Once the icon is up, the account's unread
 * customer-service messages are asked for, so the VIP message callback hears the count and a new
 * message shows the tip. Every call runs the icon's work on the main thread.
 */
public class SdkBootstrap {
    // Set and read on the main thread only.
    private static boolean iconShown = false;

    /**
     * The icon's click, after the tip is dismissed: opens the account center.
     */
    public static void onTipDismissed(Activity activity) {
        // prepareAccountCenter opens the login view instead when nobody is logged in or no
        // activity is in front.
        SdkCore.getInstance().prepareAccountCenter();
    }

    /**
     * Nothing is shown when no activity is in front.
     */
    static void onLoggedIn() {
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // Read when the post runs, not when the login answer came, so it is the activity
                // in front at that point.
                Activity activity = GameApp.getCurrentActivity();
                if (activity == null) return;
                FloatWindowManager.getInstance().show(activity);
                FloatWindowManager.getInstance().attach(activity);
                // Set only once the icon is up, so activities resumed before this point do not
                // attach it.
                iconShown = true;
                askUnreadMessages();
            }
        });
    }

    static void onActivityResumed(Activity activity) {
        // Called from the lifecycle callback on the main thread; before a login or after a logout
        // nothing is attached.
        if (iconShown) FloatWindowManager.getInstance().attach(activity);
    }

    static void onLoggedOut() {
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().removeIcon();
                iconShown = false;
            }
        });
    }

    /**
     * The server answers {unread}; a refused or failed request is only logged.
     */
    private static void askUnreadMessages() {
        HttpRequest request = RequestFactory.create("unreadMessages", new HashMap<String, Object>());
        request.setListener(new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A non-200 answer, or one without data, is only logged and the icon is left as it
                // is.
                if (response.optInt("resultCode") != 200 || data == null) {
                    Logger.error("unread messages: " + response.optString("msg"));
                    return;
                }
                final int unread = data.optInt("unread");
                // The answer arrives on the request's thread, and the icon is only touched on the
                // main thread.
                MainThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.getInstance().onNewMessage(unread);
                    }
                });
            }

            @Override
            public void onError(HttpRequest request, Exception exception) {
                Logger.error("unread messages: " + exception.getMessage());
            }
        });
        request.start();
    }
}
