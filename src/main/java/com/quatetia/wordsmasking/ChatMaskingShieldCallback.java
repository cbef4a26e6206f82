/*
 * Receives a shielded chat message; it is set together with the filter callback.
 */
package com.quatetia.wordsmasking;

public interface ChatMaskingShieldCallback {
    void OnShielded(String shieldedMsg);
}
