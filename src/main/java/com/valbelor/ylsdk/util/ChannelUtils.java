package com.valbelor.ylsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valbelor.ylsdk.api2.SdkConfig;

/**
 * 渠道工具类
 */
public class ChannelUtils {

    /**
     * 渠道号取自 manifest 的 meta-data YLHD_CHANNEL_ID，没有时为 SdkConfig.CHANNEL_ID
     */
    public static String getSDKChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("YLHD_CHANNEL_ID") != null) {
                return String.valueOf(appInfo.metaData.get("YLHD_CHANNEL_ID"));
            }
        } catch (Exception e) {
            LogUtil.error("ChannelUtils", e.getMessage());
        }
        return SdkConfig.CHANNEL_ID;
    }
}
