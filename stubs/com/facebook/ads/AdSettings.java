// Stands in for the Meta Audience Network SDK's AdSettings (ad network SDK, not available here).
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
