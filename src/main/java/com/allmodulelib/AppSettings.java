package com.allmodulelib;

/**
 * The level pair as the DTH screen reads it.
 */
public class AppSettings {
    public static int primaryCode;
    public static int secondaryCode;
}
