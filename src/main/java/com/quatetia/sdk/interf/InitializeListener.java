/*
 * Receives the outcome of initialization: success, or failure with a reason.
 */
package com.quatetia.sdk.interf;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure(String reason);
}
