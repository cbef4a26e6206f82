package app.overlay;

import android.util.Log;

/**
 * SDK log lines under one tag; log only writes while debugEnabled is on, errors always do.
 */
public class Logger {
    private static final String TAG = "Quatetia";

    /**
     * Public and mutable, so any code in the process can turn debug lines on or off.
     */
    public static boolean debugEnabled = false;

    public static void log(String msg) {
        if (debugEnabled) Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
