package com.allmodulelib;

/**
 * Values the fancy-number screen keeps from the session.
 */
public class SessionValues {
    public static int memberCode;
    public static int balance;
}
