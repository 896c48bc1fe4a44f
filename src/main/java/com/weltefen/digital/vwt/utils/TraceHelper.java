package com.weltefen.digital.vwt.utils;

/**
 * Names the caller's source file and method for log entries.
 */
public class TraceHelper {

    public static String getCurrentFileName() {
        return Thread.currentThread().getStackTrace()[2].getFileName();
    }

    public static String getCurrentMethodName() {
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }
}
