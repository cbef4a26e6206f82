/*
 * Plays a sequence of splash images over the game view, using two ImageViews that swap roles so
 * that a new image fades in while the previous one fades out on top of it. OnSplashShow chooses
 * the normal list or the repeat list from the show type and shows the first image. Each image
 * schedules a one-shot Timer that calls the activity's DoSendNextSplashMessage, and OnSplashNext
 * either shows the next image or handles the end of the list. At the end, the code either hides at
 * once if CloseSplash was requested, or enters FINISH and schedules DoSendGameReadyMessage after
 * 20 s. Hiding fades the front view, then schedules DoSendDisappearSplashMessage, and
 * OnSplashDisappear cancels timers and removes both views. One timer/task pair is shared: each
 * schedule replaces it, and the callbacks run on the Timer's own thread.
 */
package com.solrodor.android;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CCSplashView {
    /**
     * HIDE is the state before showing or after hiding, STEP while images are still advancing, and
     * FINISH after the last image. CloseSplash hides immediately only in FINISH.
     */
    public static final int SPLASH_STATE_HIDE   =   0;
    public static final int SPLASH_STATE_STEP   =   1;
    public static final int SPLASH_STATE_FINISH =   2;

    /**
     * RES images are looked up by name among the app's mipmap resources, and ASSET images are
     * opened by file name from assets. As a show type, ASSET also selects the repeat list, CENTER
     * scaling and the pulsing animation.
     */
    public static final int SPLASH_IMAGE_RES    =   0;
    public static final int SPLASH_IMAGE_ASSET  =   1;

    /**
     * Animation kinds understood by GetAnimationSet. Any other value yields null.
     */
    private static final int SET_APPEAR             =   0;
    private static final int SET_TRANSITION_OUT     =   1;
    private static final int SET_TRANSITION_IN      =   2;
    private static final int SET_DISAPPEAR          =   3;
    private static final int SET_REPEAT             =   4;

    /**
     * splashStayTime is the delay between images, and splashStayTimeOut is the wait after the last
     * image before the game-ready message. disappearTime is the fade-out length, the delay before
     * the disappear message, and the pulse period.
     */
    private static final long splashStayTime        =   1000;
    private static final long splashStayTimeOut     =   1000 * 20;
    private static final long disappearTime         =   1000;

    private boolean mSplashReqClose     =   false;
    private int mSplashState            =   SPLASH_STATE_HIDE;
    private ImageView mSplashView1      =   null;
    private ImageView mSplashView2      =   null;
    /**
     * Index of the next image to load. It is read by SetNextImage before DoShowNextImage
     * increments it, and OnSplashNext compares it with the list length.
     */
    private int mPlayIndex              =   0;
    private boolean mIsPlaying          =   false;
    /**
     * Only one pending task exists at a time. Every scheduling path cancels or replaces the
     * previous pair.
     */
    private Timer mSplashTimer          =   null;
    private TimerTask mSplashTimerTask  =   null;
    private CCMirrorActivity mActivity  =   null;
    private int mSplashShowType         =   SPLASH_IMAGE_RES;
    /**
     * Name and type arrays are indexed together, so the type array needs at least as many entries
     * as the name array.
     */
    private String[] mNowPlayNameList   =   null;
    private int[] mNowPlayTypeList      =   null;

    /**
     * Default list for the RES show type. SetSplashInfo can replace both arrays.
     */
    protected String[] mSplashNameList = {
            "ic_splash",
            "ic_splash2",
    };

    protected int[] mSplashTypeList = {
            SPLASH_IMAGE_RES,
            SPLASH_IMAGE_RES
    };

    /**
     * Used only when the show type is ASSET. Its single entry is shown once and then keeps
     * pulsing.
     */
    protected String[] mSplashRepeatNameList = {
            "ic_splash4",
    };

    protected int[] mSplashRepeatTypeList = {
            SPLASH_IMAGE_RES
    };

    /**
     * Calling this again, as OnSplashShow does while already finished, cancels the pending task
     * and restarts the full 20 s wait.
     */
    private void OnSplashTimeout() {
        //图片播放完成，超时后发送游戏就绪消息
        mSplashState = SPLASH_STATE_FINISH;
        StopSplashTimeTask();
        this.mSplashTimerTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.DoSendGameReadyMessage();
            }
        };
        this.mSplashTimer = new Timer();
        this.mSplashTimer.schedule(this.mSplashTimerTask, splashStayTimeOut);
    }

    /**
     * The older view is recycled. First call: both null, so view A is created and V1=A. Second: B
     * is created, V2=A, V1=B. Third: A is reused, V2=B, V1=A. So at most two views are ever added.
     */
    private void DoShowNextImage() {
        //两个ImageView交替显示下一张图片
        ImageView splashView = mSplashView2;
        if(splashView == null) {
            splashView = new ImageView(mActivity);
            splashView.setBackgroundColor(Color.BLACK);
            splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mActivity.AddViewToUnityPlayer(splashView);
        }

        // ASSET images keep their native size centred, so the 1.2x pulse scales the picture
        // itself. RES images are fitted to the view.
        if(mSplashShowType == SPLASH_IMAGE_ASSET) {
            splashView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        mSplashView2 = mSplashView1;
        mSplashView1 = splashView;
        // Raising the previous view keeps it above the new one while it fades out over 1000 ms,
        // revealing the new image underneath as it fades in over 300 ms.
        if(mSplashView2 != null) {
            mSplashView2.bringToFront();
            mSplashView2.getParent().requestLayout();
        }

        SetNextImage(splashView);
        // Index 0 zooms in from 10% with a fade, and later images only fade in. The ASSET show
        // type always uses the pulse instead.
        int setType = SET_APPEAR;
        if(mPlayIndex != 0) {
            setType = SET_TRANSITION_IN;
        }
        AnimationSet setAnimation = GetAnimationSet(mSplashShowType == SPLASH_IMAGE_ASSET ? SET_REPEAT : setType);
        splashView.startAnimation(setAnimation);

        //上一个界面要开始隐藏动画了
        if(mSplashView2 != null && mPlayIndex > 0) {
            setAnimation = GetAnimationSet(SET_TRANSITION_OUT);
            mSplashView2.startAnimation(setAnimation);
        }

        // The next step is scheduled 1000 ms after each image, including the last one. For the
        // last image, OnSplashNext then finds the index at the list length.
        mPlayIndex++;
        OnSplashTimeNext();
    }

    private void SetNextImage(ImageView splashView) {
        if (mNowPlayNameList == null || mNowPlayTypeList == null)
            return;

        // Clamped to the last entry: for length 2 and index 2 the index becomes 1. An empty list
        // gives -1 and leaves the view's current image unchanged.
        int index = mPlayIndex;
        int length = mNowPlayNameList.length;
        if(index >= length)
            index = length - 1;

        if(index < 0)
            return;

        String imageName = mNowPlayNameList[index];
        int imageType = mNowPlayTypeList[index];
        if(imageType == SPLASH_IMAGE_ASSET) {
            splashView.setImageBitmap(getImageFromAssetsFile(imageName));
        } else {
            Resources res = mActivity.getResources();
            // getIdentifier returns 0 when no mipmap of that name exists, and openRawResource then
            // throws. The empty catch leaves the view's image as it was.
            int resId = res.getIdentifier(imageName, "mipmap", mActivity.getPackageName());
            try {
                InputStream ins = res.openRawResource(resId);
                Bitmap bitmap = BitmapFactory.decodeStream(ins);
                ins.close();
                splashView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null if the asset cannot be opened or decoded. The stack trace is printed and the
     * caller still passes the null to setImageBitmap.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = mActivity.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    private AnimationSet GetAnimationSet(int flag) {
        AnimationSet animationSet = null;
        switch (flag) {
            case SET_APPEAR: {
                // Passing true makes the children share the set's interpolator. The set's duration
                // also applies to its children, so the scale and fade both run 300 ms.
                animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);

                Animation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(300);
                // Fill-after keeps each view in its end state, so a faded-out view stays invisible
                // until another animation starts on it.
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new DecelerateInterpolator());
            }
            break;

            case SET_TRANSITION_OUT: {
                animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation1=new AlphaAnimation(1.0f,0.0f);
                animationSet.addAnimation(alphaAnimation1);
                //渐出效果
                animationSet.setDuration(disappearTime);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new DecelerateInterpolator());
            }
            break;

            case SET_TRANSITION_IN: {
                animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation1=new AlphaAnimation(0.0f,1.0f);
                animationSet.addAnimation(alphaAnimation1);
                //渐入效果
                animationSet.setDuration(300);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new DecelerateInterpolator());
            }
            break;

            case SET_DISAPPEAR: {
                animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
                animationSet.addAnimation(alphaAnimation);
                //渐出效果
                animationSet.setDuration(disappearTime);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new AccelerateInterpolator());
            }
            break;

            case SET_REPEAT: {
                // The repeat settings on the set mirror those on the scale child.
                animationSet = new AnimationSet(true);

                Animation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                // An INFINITE repeat with REVERSE makes the image pulse between
                // 1.0x and 1.2x every 1000 ms until another animation or removal stops it.
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                scaleAnimation.setDuration(disappearTime);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.setRepeatMode(Animation.REVERSE);
                animationSet.setRepeatCount(Animation.INFINITE);
                animationSet.setDuration(disappearTime);
            }
            break;
        }
        return animationSet;
    }

    /**
     * The state becomes HIDE and timers stop on every call. The fade and disappear message happen
     * only once per run, because mIsPlaying is cleared before them.
     */
    private void OnSplashHide() {
        mSplashState = SPLASH_STATE_HIDE;
        this.StopSplashTimeTask();
        try {
            if (!mIsPlaying)
                return;

            mIsPlaying = false;
            if(mSplashView1 != null) {
                mSplashView1.startAnimation(GetAnimationSet(SET_DISAPPEAR));
            }
            OnSplashTimeDisappear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not cancel first, since OnSplashHide has just called StopSplashTimeTask.
     */
    private void OnSplashTimeDisappear() {
        this.mSplashTimerTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.DoSendDisappearSplashMessage();
            }
        };
        this.mSplashTimer = new Timer();
        this.mSplashTimer.schedule(this.mSplashTimerTask, disappearTime);
    }

    private void OnSplashTimeNext() {
        OnSplashTimeNext(splashStayTime);
    }

    private void OnSplashTimeNext(long delayTime) {
        // Cancelling first keeps a single pending step, so a step scheduled earlier can never fire
        // alongside this one.
        this.StopSplashTimeTask();
        this.mSplashTimerTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.DoSendNextSplashMessage();
            }
        };
        this.mSplashTimer = new Timer();
        this.mSplashTimer.schedule(this.mSplashTimerTask, delayTime);
    }

    /**
     * Timer.cancel ends the timer's thread. Nulling both fields makes repeated calls do nothing.
     */
    private void StopSplashTimeTask(){
        if(this.mSplashTimerTask != null) {
            this.mSplashTimerTask.cancel();
            this.mSplashTimerTask = null;
        }
        if(this.mSplashTimer != null) {
            this.mSplashTimer.cancel();
            this.mSplashTimer = null;
        }
    }

    /**
     * After both views are removed, the next DoShowNextImage creates fresh views.
     */
    private void ClearImage() {
        if(mSplashView1 != null) {
            mActivity.RemoveViewFromUnityPlayer(mSplashView1);
            mSplashView1 = null;
        }
        if(mSplashView2 != null) {
            mActivity.RemoveViewFromUnityPlayer(mSplashView2);
            mSplashView2 = null;
        }
    }

    //设置Activity
    public void SetActivity(CCMirrorActivity activity) {
        mActivity = activity;
    }

    /**
     * The arrays are stored as given and take effect at the next OnSplashShow that starts a run. A
     * run already in progress keeps the list it chose.
     */
    public void SetSplashInfo(String[] splashNameList, int[] splashTypeList) {
        mSplashNameList = splashNameList;
        mSplashTypeList = splashTypeList;
    }

    //逻辑层发送显示第一张图片的请求
    public void OnSplashShow(int splashShowType) {
        // Every show call clears an earlier close request, including a call made while already
        // playing.
        mSplashReqClose = false;
        // While playing, a repeated show never restarts the sequence. Only the FINISH timeout is
        // refreshed.
        if(mIsPlaying) {
            //图片已播放完成，重新开始超时计时
            if(mSplashState == SPLASH_STATE_FINISH)
                OnSplashTimeout();
            return;
        }

        try {
            mSplashShowType = splashShowType;
            if(mSplashShowType == SPLASH_IMAGE_ASSET) {
                mNowPlayNameList = mSplashRepeatNameList;
                mNowPlayTypeList = mSplashRepeatTypeList;
            } else {
                mNowPlayNameList = mSplashNameList;
                mNowPlayTypeList = mSplashTypeList;
            }

            mIsPlaying = true;
            mPlayIndex = 0;
            mSplashState = SPLASH_STATE_STEP;
            DoShowNextImage();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //停止计时并移除图片
    public void OnSplashDisappear() {
        StopSplashTimeTask();
        ClearImage();
    }

    //显示下一张图片或者结束播放
    public void OnSplashNext() {
        // Example with two images: after the first show the index is 1, so the second is shown. At
        // index 2 the else branch handles the end of the list.
        if (mNowPlayNameList != null && mPlayIndex < mNowPlayNameList.length) {
            //显示下一张图片
            DoShowNextImage();
        } else {
            //图片播放完成，判断是否已请求关闭
            if (mSplashReqClose) {
                OnSplashHide();
            } else {
                OnSplashTimeout();
            }
        }
    }

    //请求关闭闪屏
    public void CloseSplash() {
        // If still in STEP, the request is only remembered, and OnSplashNext hides after the last
        // image instead of starting the timeout.
        mSplashReqClose = true;
        if(mSplashState == SPLASH_STATE_FINISH)
            OnSplashHide();
    }

    public CCSplashView() {}
}
