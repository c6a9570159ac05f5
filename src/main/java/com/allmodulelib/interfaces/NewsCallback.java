package com.allmodulelib.interfaces;

/**
 * Gets the text (STMSG) of a call's reply; the status is in UserSession.
 */
public interface NewsCallback {
    void onResult(String message);
}
