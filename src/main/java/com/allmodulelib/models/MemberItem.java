package com.allmodulelib.models;

import java.util.HashMap;

/**
 * One member row of GetMemberList, by the column names the request asked for.
 */
public class MemberItem {
    private final HashMap<String, String> values;

    public MemberItem(HashMap<String, String> values) {
        this.values = values;
    }

    public String getValue(String column) {
        return values.containsKey(column) ? values.get(column) : "";
    }
}
