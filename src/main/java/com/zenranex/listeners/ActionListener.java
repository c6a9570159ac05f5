/*
 * Callback pair: a status change given as an int, and a cancellation.
 */
package com.zenranex.listeners;

public interface ActionListener {
    void onStatusChanged(int i);

    void onCancel();
}
