package com.nornenix;

/**
 * String arrays of the AEPS module (the same values as R.array).
 */
public final class ArrayRes {
    public static final int NPRDservicePackage = R.array.NPRDservicePackage;
    public static final int NPRDserviceType = R.array.NPRDserviceType;
}
