// Stands in for the AppLovin MAX revenue listener (ad network SDK, not available here).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
