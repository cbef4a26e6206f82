/*
 * Process-wide holder of the SDK's analytics logger: one eager instance, whose logger stays null
 * until SdkCore.init stores a new AnalyticsLogger for trackEvent2 to read.
 */
package app.overlay;

public class AnalyticsProvider {
    private static final AnalyticsProvider INSTANCE = new AnalyticsProvider();
    private AnalyticsLogger analytics;

    public static AnalyticsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Null until SDK init has set one.
     */
    public AnalyticsLogger getAnalytics() {
        return analytics;
    }

    public void setAnalytics(AnalyticsLogger analytics) {
        this.analytics = analytics;
    }
}
