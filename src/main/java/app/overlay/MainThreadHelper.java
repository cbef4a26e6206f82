/*
 * Queues runnables on the main looper from any thread, so UI work reached from request threads
 * runs on the main thread.
 */
package app.overlay;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHelper {
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
