/*
 * Receives the top-up request rows of a finished list call.
 */
package com.allmodulelib.listeners;

import com.allmodulelib.models.TopupRequestItem;

import java.util.ArrayList;

public interface ResponseListener {
    void onResult(ArrayList<TopupRequestItem> list);
}
