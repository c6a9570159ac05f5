/*
 * Receives the result list once a member list load has finished.
 */
package com.allmodulelib.interfaces;

import com.allmodulelib.models.MemberItem;

import java.util.ArrayList;

public interface MemberListCallback {
    void onResult(ArrayList<MemberItem> members);
}
