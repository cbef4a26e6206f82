/*
 * Wraps one AppLovin MAX rewarded ad unit in static state. init starts the SDK once, and when the
 * SDK reports it is ready, loads the ad unit whose id is the productId given to init. showAd asks
 * the server for an order. Only when the resultCode is 200 does it install listeners that tie the
 * later ad callbacks to that order's tradeId, extra and productId, and then show the ad. Ad events
 * go out as RequestFactory tasks and to the QuatetiaAdStateListener given to init. Ad revenue is
 * logged to analytics, with a small running total kept in ConfigPrefs. init must run before
 * showAd, because showAd reads the listener and the ad that init sets.
 */
package com.quatetia.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.quatetia.sdk.network.HttpRequest;
import com.facebook.ads.AdSettings;

import app.overlay.AnalyticsLogger;
import app.overlay.AnalyticsProvider;
import app.overlay.ConfigPrefs;
import app.overlay.DeviceUtils;
import app.overlay.HttpCallback;
import app.overlay.Logger;
import app.overlay.MainThreadHelper;
import app.overlay.MessageManager;
import app.overlay.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Cannot be instantiated, and all of its state is static, so one ad unit and one state listener
 * serve the whole process.
 */
public class QuatetiaAdHelper {
    /**
     * Set on the first init call. Later calls return at once, so their key, product id and
     * listener are ignored.
     */
    private static boolean initialized = false;
    /**
     * Null until the SDK initialization callback runs loadRewardedAd. showAd treats null as not
     * yet initialized.
     */
    private static MaxRewardedAd rewardedAd;
    /**
     * The product id given to init. It is used as the ad unit id and as the productId sent with
     * AdStart and with the order request.
     */
    private static String productId;
    /**
     * Counts consecutive load failures, is reset by any successful load, and sets the backoff
     * delay.
     */
    private static int retryCount = 0;
    private static QuatetiaAdStateListener stateListener;

    private QuatetiaAdHelper() {

    }

    public static void init(final Context context,
                            String adKey,
                            String productId,
                            final QuatetiaAdStateListener listener) {
        if (initialized) return;
        initialized = true;
        QuatetiaAdHelper.productId = productId;
        stateListener = listener;
        Logger.log("init applovin...");
        // Passes an empty data-processing option list to the Facebook Audience Network settings
        // before the SDK starts.
        AdSettings.setDataProcessingOptions(new String[]{});
        // The SDK's verbose logging follows the Logger debug flag.
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(Logger.debugEnabled);
        // Builds the SDK configuration from the ad key, with MAX as the mediation provider.
        final AppLovinSdkInitializationConfiguration initializationConfiguration = AppLovinSdkInitializationConfiguration.builder(adKey, context)
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(context).initialize(initializationConfiguration, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                // AppLovin SDK is initialized, start loading ads
                MainThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        // When Logger.debugEnabled is set, the mediation debugger opens before the
                        // first load.
                        if (Logger.debugEnabled) {
                            AppLovinSdk.getInstance(context).showMediationDebugger();
                        }
                        // The init productId doubles as the ad unit id, so the first load begins
                        // only after the SDK reports it is ready.
                        loadRewardedAd(context, productId);
                    }
                });
            }
        });
    }

    /**
     * Gets the MaxRewardedAd for the unit, attaches a listener that only handles load success and
     * failure, and starts the first load.
     */
    private static void loadRewardedAd(Context context, String adUnitId) {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, context);
        // Until the first order sets its listeners, a failed load is retried with the same backoff.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryCount = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryCount++;
                // The delay is 2 raised to retryCount, with the power capped at 6. Failures 1, 2
                // and 3 give 2, 4 and 8, and the seventh and later failures give 64, in whatever
                // unit MainThreadHelper.postDelayed uses.
                int delay = (int) Math.pow(2, Math.min(6, retryCount));
                MainThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delay);
            }

            // Display, click, hide and reward events are ignored here, because showAd replaces
            // this listener before any ad is shown.
            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
            }
        });
        rewardedAd.loadAd();
    }

    /**
     * Shows the loaded ad for one order created by the server. The productId parameter is only
     * passed to rewardedAd.showAd together with the server extra, while the order itself uses the
     * product id from init. When the ad is missing or not ready, it returns early with
     * onLoadError. Otherwise it reports onLoading and waits for the order request.
     */
    public static void showAd(final Activity activity, final String productId, final String extra) {
        if (rewardedAd == null) {
            Log.d("eskufun_ad", "ad is not inited, please try again later");
            stateListener.onLoadError("ad is not initialized, please try again later");
            return;
        }
        // Not ready covers both a load in progress and a backoff wait after a failed load.
        if (!rewardedAd.isReady()) {
            Log.d("eskufun_ad", "ad is loading, please try again later");
            stateListener.onLoadError("ad is loading, please try again later");
            return;
        }
        stateListener.onLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("productId", QuatetiaAdHelper.productId);
        params.put("extra", extra);
        // AdStart is sent before the order exists, so it carries no tradeId.
        RequestFactory.createTask("AdStart", params).start();
        HttpRequest orderRequest = RequestFactory.createRequest(QuatetiaAdHelper.productId, extra);
        orderRequest.setListener(new HttpCallback() {
            @Override
            public void onStart(HttpRequest request) {

            }

            @Override
            public void onSuccess(HttpRequest request, final JSONObject response) {
                // Parsing the response and every ad call are moved to the main thread.
                MainThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any resultCode other than 200 ends with onLoadError, including a missing
                        // code, which optInt reads as 0.
                        if (response.optInt("resultCode") == 200) {
                            JSONObject data = response.optJSONObject("data");
                            final String tradeId = data.optString("tradeId");
                            final String serverExtra = data.optString("extra");
                            final String serverProductId = data.optString("productId");
                            // A blank server productId falls back to the init product id, so data
                            // without a productId rewards QuatetiaAdHelper.productId.
                            final String rProductId = TextUtils.isEmpty(serverProductId) ?
                                    QuatetiaAdHelper.productId : serverProductId;
                            // The listeners are replaced for every order, so the callbacks capture
                            // the newest tradeId, extra and product id.
                            QuatetiaAdHelper.rewardedAd.setRequestListener(new MaxAdRequestListener() {
                                @Override
                                public void onAdRequestStarted(String adUnitId) {
                                    stateListener.onAdRequestStarted();
                                }
                            });
                            QuatetiaAdHelper.rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                                @Override
                                public void onAdRevenuePaid(MaxAd ad) {

                                    // When analytics is available, each paid impression logs two
                                    // events with the same bundle.
                                    AnalyticsLogger analyticsLogger = AnalyticsProvider.getInstance().getAnalytics();
                                    double revenue = ad.getRevenue();
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("value", revenue);
                                    bundle.putString("currency", "USD");
                                    bundle.putString("ad_platform", "appLovin");
                                    bundle.putString("ad_source", ad.getNetworkName());
                                    bundle.putString("ad_format", ad.getFormat().getLabel());
                                    bundle.putString("ad_unit_name", ad.getAdUnitId());

                                    if (analyticsLogger != null) {
                                        analyticsLogger.logEvent("ad_impression", bundle);
                                        analyticsLogger.logEvent("Ad_Impression_Revenue", bundle);
                                    }

                                    // Revenue below 0.01 builds up across impressions under
                                    // TaichiTroasCache and is reported in one
                                    // Total_Ads_Revenue_001 event once the sum reaches 0.01. For
                                    // example, a cache of 0.004 plus revenue of 0.003 stores
                                    // 0.007, and a later 0.005 gives 0.012, which is logged and
                                    // resets the cache to 0.
                                    float taichiTroasCache = ConfigPrefs.getFloat("TaichiTroasCache", 0.0f);
                                    // The sum is rounded to float precision, which matches what
                                    // the float cache can hold.
                                    double totalRevenue = (float) (taichiTroasCache + revenue);
                                    if (totalRevenue >= 0.01) {
                                        bundle = new Bundle();
                                        bundle.putDouble("value", totalRevenue);
                                        bundle.putString("currency", "USD");
                                        // Without an analytics logger, the total is neither logged
                                        // nor stored, so the cache keeps its earlier value.
                                        if (analyticsLogger != null) {
                                            analyticsLogger.logEvent("Total_Ads_Revenue_001", bundle);
                                            ConfigPrefs.setFloat("TaichiTroasCache", 0f);
                                        }
                                    } else {
                                        ConfigPrefs.setFloat("TaichiTroasCache", (float) totalRevenue);
                                    }
                                }
                            });
                            QuatetiaAdHelper.rewardedAd.setListener(new MaxRewardedAdListener() {
                                @Override
                                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                                    Log.d("TAG", "The user earned the reward.");

                                    int amount = reward.getAmount();
                                    Log.d("TAG", "rewardAmount=" + amount);
                                    String type = reward.getLabel();
                                    Log.d("TAG", "rewardType=" + type);

                                    Map<String, Object> params = new HashMap<>();
                                    params.put("productId", rProductId);
                                    params.put("extra", serverExtra);
                                    params.put("amount", amount);
                                    params.put("tradeId", tradeId);
                                    params.put("type", type);
                                    params.put("AdNetworkName", ad.getNetworkName());
                                    // AdReward carries the amount and label from MAX plus the
                                    // order fields, and then the app is told which product to
                                    // grant.
                                    RequestFactory.createTask("AdReward", params).start();

                                    stateListener.onReward(rProductId);
                                }

                                @Override
                                public void onAdLoaded(MaxAd ad) {
                                    // A load success here also resets the shared backoff counter,
                                    // as the first listener does.
                                    retryCount = 0;
                                }

                                @Override
                                public void onAdDisplayed(MaxAd ad) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("productId", rProductId);
                                    params.put("extra", serverExtra);
                                    params.put("tradeId", tradeId);
                                    params.put("AdNetworkName", ad.getNetworkName());
                                    RequestFactory.createTask("AdPresent", params).start();
                                }

                                @Override
                                public void onAdHidden(MaxAd ad) {
                                    // Dismissal is reported and then the next ad starts loading,
                                    // so the next showAd can find it ready.
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("productId", rProductId);
                                    params.put("extra", serverExtra);
                                    params.put("tradeId", tradeId);
                                    params.put("AdNetworkName", ad.getNetworkName());
                                    RequestFactory.createTask("AdDismiss", params).start();
                                    // Ad is hidden. Pre-load the next ad.
                                    rewardedAd.loadAd();
                                }

                                @Override
                                public void onAdClicked(MaxAd ad) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("productId", rProductId);
                                    params.put("extra", serverExtra);
                                    params.put("tradeId", tradeId);
                                    params.put("AdNetworkName", ad.getNetworkName());
                                    RequestFactory.createTask("AdClicked", params).start();

                                    stateListener.onAdClicked();
                                }

                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {
                                    // A load failure after the order is set is reported both as an
                                    // AdFail task with the current tradeId and to the app. No ad
                                    // has loaded, so the network name is unknown. It is then
                                    // retried with the same capped backoff as in loadRewardedAd.
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("productId", rProductId);
                                    params.put("extra", serverExtra);
                                    params.put("tradeId", tradeId);
                                    params.put("error", error.getMessage());
                                    params.put("AdNetworkName", "unknown");
                                    RequestFactory.createTask("AdFail", params).start();

                                    stateListener.onLoadError(error.getMessage());
                                    // Rewarded ad failed to load; retry with exponential backoff.
                                    retryCount++;
                                    int delay = (int) Math.pow(2, Math.min(6, retryCount));
                                    MainThreadHelper.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardedAd.loadAd();
                                        }
                                    }, delay);
                                }

                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                    // A failed display is not reported and only triggers a reload,
                                    // so the ad can become ready again.
                                    rewardedAd.loadAd();
                                }
                            });

                            // Sets the SDK user identifier to userId|tradeId|deviceId just before
                            // the ad is shown, so the identifier in effect during this ad names
                            // the order.
                            AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(String.format("%s|%s|%s",
                                    MessageManager.getInstance().getUserId(),
                                    tradeId,
                                    DeviceUtils.getDeviceId(activity)));
                            // The ad is shown only after all the listeners are in place, so the
                            // display, reward and hide events of this ad reach the handlers above.
                            rewardedAd.showAd(productId, serverExtra, activity);
                        } else {
                            stateListener.onLoadError("failed to get order id");
                        }
                    }
                });
            }

            @Override
            public void onError(HttpRequest request, Exception exception) {
                // A failed order request reaches the app with the exception's message. Unlike
                // onSuccess, this callback is not moved to the main thread.
                stateListener.onLoadError(exception.getLocalizedMessage());
            }
        });
        orderRequest.start();
    }

}
