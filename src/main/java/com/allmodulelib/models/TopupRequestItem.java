package com.allmodulelib.models;

/**
 * One top-up request row of GetTopupRequestList.
 */
public class TopupRequestItem {
}
