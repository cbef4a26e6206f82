// Stands in for the AppLovin MAX ad format (ad network SDK, not available here).
package com.applovin.mediation;

public class MaxAdFormat {
    /**
     * Only REWARDED here.
     */
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
