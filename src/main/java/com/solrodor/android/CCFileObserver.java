/*
 * Debounces file events in one watched directory and reports the last affected file name to a
 * listener on the main thread. onEvent runs on the observer's event thread and records the name.
 * It then schedules mDelayRun one second later on the main looper, cancelling any earlier
 * schedule, so a burst of events yields one callback. Names beginning with "." are recorded but
 * not scheduled; a later rename of that file to a different name schedules the dispatch.
 */
package com.solrodor.android;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class CCFileObserver extends FileObserver {
    private static final String LOGTAG = "Unity";

    interface CCFileObserverListener {
        void onChange(String fileName);
    }

    /**
     * One-second quiet period: each qualifying event restarts it, so the listener fires one second
     * after the last such event.
     */
    private static final long DELAY_TIME = TimeUnit.SECONDS.toMillis(1);
    /**
     * A single shared Runnable, so removeCallbacks cancels exactly the pending dispatch.
     */
    private Runnable mDelayRun;
    private CCFileObserverListener mListener;
    private String mFileName;
    private Handler mMainHandler;
    private String mFilePath;

    public CCFileObserver(String path) {
        super(path);
        this.mFilePath = path;
        mMainHandler = new Handler(Looper.getMainLooper());
        mDelayRun = new Runnable() {
            @Override
            public void run() {
                onDispatchMessage();
            }
        };
    }

    public String GetFilePath() {
        return mFilePath;
    }

    /**
     * Synchronized with the lock in onDispatchMessage, so writing the name here and taking it
     * there never interleave.
     */
    @Override
    public synchronized void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                mFileName = path;
                mMainHandler.removeCallbacks(mDelayRun);
                if (mFileName != null && !mFileName.startsWith(".")) {
                    mMainHandler.postDelayed(mDelayRun, DELAY_TIME);
                }
                break;
            // Acts only while a name is pending; e.g. CREATE ".tmp1" followed by MOVED_TO
            // "shot.png" replaces the name and restarts the one-second wait.
            case FileObserver.MOVED_TO:
                if (mFileName != null && path != null
                        && !mFileName.equals(path)) {
                    mFileName = path;
                    mMainHandler.removeCallbacks(mDelayRun);
                    mMainHandler.postDelayed(mDelayRun, DELAY_TIME);
                }
                break;
            // When a hidden file that matches the pending name is moved away, the scheduled
            // dispatch is cancelled, but mFileName itself is left unchanged.
            case FileObserver.MOVED_FROM:
                if (mFileName != null && path != null
                        && mFileName.startsWith(".") && mFileName.equals(path)) {
                    mMainHandler.removeCallbacks(mDelayRun);
                }
                break;
            case FileObserver.CREATE:
                mFileName = path;
                mMainHandler.removeCallbacks(mDelayRun);
                if (mFileName != null && !mFileName.startsWith(".")) {
                    mMainHandler.postDelayed(mDelayRun, DELAY_TIME);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main looper; mFileName is taken and cleared under the same lock as onEvent, before
     * the listener runs, so a later MOVED_TO without a new CREATE or CLOSE_WRITE is ignored. A
     * callback whose name an earlier one already took does nothing. With no listener the name is kept.
     */
    private void onDispatchMessage() {
        if (mListener != null) {
            String fileName;
            synchronized (this) {
                fileName = mFileName;
                mFileName = null;
            }
            if (fileName != null) {
                mListener.onChange(fileName);
            }
        }
    }

    public void setChangeListener(CCFileObserverListener listener) {
        this.mListener = listener;
    }

    /**
     * Stops event delivery, cancels any scheduled dispatch and clears the pending name.
     */
    public void doStopObserver() {
        stopWatching();
        mMainHandler.removeCallbacks(mDelayRun);
        mFileName = null;
    }
}
