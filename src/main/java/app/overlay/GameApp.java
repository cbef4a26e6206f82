package app.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Holds the Application that SDK init was given, and the activity in front, kept by activity
 * lifecycle callbacks.
 */
public class GameApp {
    private static Application application;
    private static Activity currentActivity;

    /**
     * Called by SDK init; the current activity is forgotten until the next one is created or
     * resumed.
     */
    public static void init(Application app) {
        application = app;
        currentActivity = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on create as well as on resume, so an activity is known even before its
                // first resume.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                // Lets SdkBootstrap move an icon already shown onto each activity that comes to
                // the front.
                SdkBootstrap.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the front activity clears the field; a background activity being destroyed
                // leaves the current one in place.
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    public static Application getInstance() {
        return application;
    }

    public static Context getContext() {
        // Throws if init has not run, because application is still null.
        return application.getApplicationContext();
    }

    public static Resources getResources() {
        return application.getResources();
    }

    /**
     * Null before the first activity is created and after the front one is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
