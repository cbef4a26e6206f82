package com.quatetia.sdk.interf;

/**
 * Account results; sid is the session token.
 */
public interface AccountListener {
    /**
     * uid names the account; sid is its session token.
     */
    void didLoginSuccess(String uid, String sid);

    void didLogout();

    void didAccountDeleted(String uid);

    /**
     * A bind reports the same uid and sid pair as a login.
     */
    void didBindSuccess(String uid, String sid);
}
