// Stands in for the configuration the AppLovin SDK hands to its init listener (ad network SDK, not available here).
package com.applovin.sdk;

/**
 * Carries nothing, where the SDK's class reports values such as getCountryCode().
 */
public class AppLovinSdkConfiguration {
}
