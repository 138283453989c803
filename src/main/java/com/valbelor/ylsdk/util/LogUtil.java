/*
 * Thin wrapper over android.util.Log that writes every message under the single tag "YLSDK" as
 * "tag:msg", and drops all output while enabled is false.
 */
package com.valbelor.ylsdk.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "YLSDK";
    /**
     * Public mutable switch read on each call; setting it to false silences all four methods at
     * once.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(TAG, tag + ":" + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(TAG, tag + ":" + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(TAG, tag + ":" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(TAG, tag + ":" + msg);
        }
    }
}
