// Stands in for the AppLovin MAX ad request listener (ad network SDK, not available here).
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
