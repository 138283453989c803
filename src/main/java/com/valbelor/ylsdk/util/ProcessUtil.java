/*
 * Reports an emulator when any one of several Build fields carries a known emulator marker, such
 * as a generic fingerprint, an SDK model name, or goldfish or ranchu hardware. A single match is
 * enough.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 运行环境工具类
 */
public class ProcessUtil {

    /**
     * 按 Build 信息判断是否为模拟器
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
