package com.quatetia.wordsmasking;

/**
 * Chat word masking: keeps the callbacks that hear a chat message once it has been filtered or
 * shielded.
 */
public class WordsMasking {
    private static ChatMaskingFilterCallback filterCallback;
    private static ChatMaskingShieldCallback shieldCallback;

    /**
     * One pair is kept at a time; a later call replaces both, and null clears one.
     */
    public static void setChatMessageMaskingCallback(ChatMaskingFilterCallback filter, ChatMaskingShieldCallback shield) {
        filterCallback = filter;
        shieldCallback = shield;
    }
}
