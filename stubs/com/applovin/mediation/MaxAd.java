// Stands in for an AppLovin MAX ad as its listeners see it (ad network SDK, not available here).
package com.applovin.mediation;

/**
 * Real MAX has MaxAd as an interface.
 */
public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, String networkName, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.format = format;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }
}
