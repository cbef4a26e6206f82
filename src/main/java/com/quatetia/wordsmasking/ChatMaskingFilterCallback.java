/*
 * Receives a chat message once filtered; WordsMasking stores one such callback.
 */
package com.quatetia.wordsmasking;

public interface ChatMaskingFilterCallback {
    void OnFiltered(String filteredMsg);
}
