package com.quatetia.sdk.interf;

/**
 * Told whether the ODM service page could be opened.
 */
public interface OdmServiceCallback {
    /**
     * The page opened; onFailure carries the reason it did not.
     */
    void onSuccess();

    void onFailure(String reason);
}
