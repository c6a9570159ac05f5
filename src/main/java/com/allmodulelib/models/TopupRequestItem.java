package com.allmodulelib.models;

import java.util.HashMap;

/**
 * One top-up request row of GetTopupRequestList, by the column names the request asked for.
 */
public class TopupRequestItem {
    private final HashMap<String, String> values;

    public TopupRequestItem(HashMap<String, String> values) {
        this.values = values;
    }

    public String getValue(String column) {
        return values.containsKey(column) ? values.get(column) : "";
    }
}
