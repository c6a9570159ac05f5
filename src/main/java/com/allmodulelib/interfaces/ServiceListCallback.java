/*
 * Receives the operators built from a service list reply, one per row.
 */
package com.allmodulelib.interfaces;

import com.allmodulelib.models.OperatorItem;

import java.util.ArrayList;

public interface ServiceListCallback {
    void onResult(ArrayList<OperatorItem> operators);
}
