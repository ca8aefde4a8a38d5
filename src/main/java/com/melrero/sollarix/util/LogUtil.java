/*
 * Sends info and error messages to the platform log under one fixed tag.
 */
package com.melrero.sollarix.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SollaRix";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
