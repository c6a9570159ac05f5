/*
 * Callback run on a context after a successful fancy number booking.
 */
package com.zenranex.listeners;

public interface RefreshListener {
    void onSuccess();
}
