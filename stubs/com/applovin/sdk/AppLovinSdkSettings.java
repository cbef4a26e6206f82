// Stands in for the AppLovin SDK's settings (ad network SDK, not available here). The stand-in writes no
// logs of its own and reports to no ad server, so the settings are taken and not used.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setUserIdentifier(String userIdentifier) {
    }
}
