/*
 * Receives either the translated text or the reason translation failed.
 */
package com.quatetia.sdk.interf;

public interface TranslationCallback {
    void onSuccess(String translated);

    void onFailure(String reason);
}
