// Stands in for the AppLovin SDK's init configuration and its builder (ad network SDK, not available here).
// The stand-in's init needs neither the SDK key nor the mediation provider, so the builder keeps nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
