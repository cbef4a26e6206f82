// Stands in for the AppLovin MAX rewarded ad (ad network SDK, not available here). A plain stand-in: no
// network is asked; loading marks the ad ready, showing tells the listeners that are set what a real show
// tells, in the same order, and the user always watches to the end. Callbacks run on the caller's thread
// (the code calls from the main thread, where MAX calls back).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final String NETWORK_NAME = "AppLovin";
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    /** Revenue (USD) the network pays for each shown ad; a test sets it. */
    public double revenue;
    /** When set (by a test), the next load fails with this message. */
    public String failNextLoad;
    /** When set (by a test), the user taps the ad while it shows. */
    public boolean userClicks;

    private final String adUnitId;
    private boolean ready;
    private MaxRewardedAdListener listener;
    private MaxAdRequestListener requestListener;
    private MaxAdRevenueListener revenueListener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** One ad object per ad unit id. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers at once on the caller's thread; MAX loads over the network and calls back later.
     */
    public void loadAd() {
        if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
        if (failNextLoad != null) {
            MaxError error = new MaxError(failNextLoad);
            failNextLoad = null;
            ready = false;
            if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            return;
        }
        ready = true;
        if (listener != null) listener.onAdLoaded(newAd());
    }

    public void showAd(String placement, String customData, Activity activity) {
        MaxAd ad = newAd();
        if (!ready) {
            if (listener != null) listener.onAdDisplayFailed(ad, new MaxError("ad is not ready"));
            return;
        }
        // The shown ad is used up; a new one must be loaded.
        ready = false;
        if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
        if (listener != null) {
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
            if (userClicks) listener.onAdClicked(ad);
            // Always rewards; MAX rewards only after the reward condition is met.
            listener.onUserRewarded(ad, new MaxReward(1, "reward"));
        }
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        if (listener != null) listener.onAdHidden(ad);
    }

    private MaxAd newAd() {
        return new MaxAd(adUnitId, NETWORK_NAME, MaxAdFormat.REWARDED, revenue);
    }
}
