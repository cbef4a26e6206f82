/*
 * Manages a single WebView shown over the Unity activity, held in a lazily created singleton.
 * createWebView builds the view on the UI thread inside a full-screen FrameLayout added as an
 * extra content view, replacing any earlier one. It reports creation and layout changes to Unity
 * through CCMirrorActivity.SendMessageToUnity. loadUrl, setWebViewMargins, setWebViewVisibility
 * and destroyWebView each post their work to the UI thread and do nothing while no view exists.
 * Because runOnUiThread queues tasks in order, calls made after createWebView from another thread
 * run after the view is built.
 */
package com.solrodor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public final class CCWebViewUtil {
    /**
     * Assigned and cleared on the UI thread. destroyWebView reads it from the caller's thread.
     */
    private WebView mWebView = null;
    private FrameLayout mWebLayout = null;
    /**
     * Set on the caller's thread and cleared on the UI thread once building finishes. A second
     * createWebView before then is silently dropped.
     */
    private boolean mIsCreating = false;

    /**
     * The holder class is initialised on first use, so the JVM's class initialisation creates
     * exactly one instance without explicit locking.
     */
    public static CCWebViewUtil getInstance() {
        return CCWebViewUtilInstance.instance;
    }
    private CCWebViewUtil() {}

    public void createWebView(final String jumpflag, final String jumpIgnore) {
        if(mIsCreating)
            return;

        mIsCreating = true;
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tears down any earlier view first, so at most one WebView layout is attached.
                onDestroyWebView();
                final WebView webView = generateWebViewInst(jumpflag, jumpIgnore);
                // If building fails, both fields end up null, yet OnWebViewCreate is still sent.
                // Later calls then do nothing.
                FrameLayout layout = null;
                if(webView != null) {
                    layout = new FrameLayout(activity);
                    activity.addContentView(layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);

                    FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                    layout.addView(webView, viewLayoutParams);

                    // Sends the new bounds followed by the old bounds, as eight strings in left,
                    // top, right, bottom order.
                    layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            CCMirrorActivity.SendMessageToUnity("OnWebViewLayoutChange", String.valueOf(left), String.valueOf(top), String.valueOf(right), String.valueOf(bottom),
                                    String.valueOf(oldLeft), String.valueOf(oldTop), String.valueOf(oldRight), String.valueOf(oldBottom));
                        }
                    });
                }
                mWebLayout = layout;
                mWebView = webView;
                mIsCreating = false;
                CCMirrorActivity.SendMessageToUnity("OnWebViewCreate");
            }
        });
    }

    private WebView generateWebViewInst(final String jumpflag, final String jumpIgnore) {
        try {
            // The view starts GONE and appears only through setWebViewVisibility(true). Any
            // exception makes this return null.
            WebView webView = new WebView(UnityPlayer.currentActivity);
            webView.setVisibility(View.GONE);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url){
                    // Non-http links, and links matching jumpflag but not jumpIgnore, open in the system
                    boolean use_sys = !url.startsWith("http");
                    if (!use_sys && jumpflag != null && !jumpflag.isEmpty() && url.indexOf(jumpflag)>=0) {
                         use_sys= jumpIgnore == null || jumpIgnore.isEmpty() || url.indexOf(jumpIgnore)<0 ;
                    }

                    if(use_sys){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Activity activity = CCMirrorBridge.GetActivity();
                            if(activity != null) {
                                activity.startActivity(intent);
                            }
                        } catch(Exception e) {
                            // Reached, for example, when no app can handle the URL. Returning true
                            // afterwards still keeps the WebView from loading it.
                            CCMirrorActivity.SendMessageToUnity("OnWebViewUrlLoading", "false", url);
                        }
                        return true;
                    }else{
                        // The default returns false, so the WebView loads http links itself.
                        return super.shouldOverrideUrlLoading(webview, url);
                    }
                }
            });
            // A transparent background lets the game show through areas the page does
            // not paint.
            webView.setBackgroundColor(Color.TRANSPARENT);
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            return webView;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadUrl(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Calls made before the create task has run, or after destruction, are ignored.
                if(mWebView != null) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    public void destroyWebView() {
        // A creation still queued counts, so its view is destroyed right after it is built.
        if(mWebView != null || mIsCreating) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    onDestroyWebView();
                }
            });
        }
    }

    /**
     * Must run on the UI thread. The WebView is detached and destroyed.
     */
    private void onDestroyWebView() {
        if(mWebLayout != null) {
            if(mWebView != null) {
                mWebLayout.removeView(mWebView);
                mWebView.destroy();
            }
            // The parent is the activity content container that addContentView attached the layout
            // to.
            ViewGroup vg = (ViewGroup)mWebLayout.getParent();
            vg.removeView(mWebLayout);
            mWebLayout = null;
        }
        mWebView = null;
    }

    public void setWebViewMargins(final int left, final int top, final int right, final int bottom) {
        // Margins are in pixels and inset the WebView within the full-screen layout. The params
        // are built on the caller's thread but applied on the UI thread.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null) {
                    mWebView.setLayoutParams(params);
                }
            }
        });
    }

    public void setWebViewVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null) {
                    if(visibility) {
                        mWebView.setVisibility(View.VISIBLE);
                        // Focusing the layout and then the WebView directs key input to the page
                        // once it becomes visible.
                        mWebLayout.requestFocus();
                        mWebView.requestFocus();
                    } else {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private static class CCWebViewUtilInstance {
        private static final CCWebViewUtil instance = new CCWebViewUtil();
    }
}
