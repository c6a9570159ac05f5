package com.allmodulelib;

/**
 * The level pair as the postpaid screen reads it.
 */
public class ModuleSettings {
    public static int currentLevel;
    public static int requiredLevel;
}
