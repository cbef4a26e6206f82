// Stands in for the Meta Audience Network SDK's AdSettings (ad network SDK, not available here).
package com.facebook.ads;

public class AdSettings {
    /** The stand-in serves no ads of its own, so there is nothing for the options to apply to. */
    public static void setDataProcessingOptions(String[] options) {
    }
}
