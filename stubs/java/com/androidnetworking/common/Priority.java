// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority: the order in which
// waiting requests are sent (IMMEDIATE first, LOW last).
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
