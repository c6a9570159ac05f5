/*
 * Receives a loaded list of top-up report rows in one call.
 */
package com.allmodulelib.interfaces;

import com.allmodulelib.beans.TopupReportItem;

import java.util.ArrayList;

public interface TopupListCallback {
    void onListLoaded(ArrayList<TopupReportItem> list);
}
