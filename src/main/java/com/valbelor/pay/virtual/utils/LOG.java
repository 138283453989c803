/*
 * Error logging that prints only while the static, mutable DEBUG flag is true; it starts false.
 */
package com.valbelor.pay.virtual.utils;

import android.util.Log;

/**
 * 渠道模块日志，仅DEBUG时输出
 */
public class LOG {

    public static boolean DEBUG = false;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
