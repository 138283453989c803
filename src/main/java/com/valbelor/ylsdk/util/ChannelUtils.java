/*
 * Returns SdkConfig.CHANNEL_ID as the channel number, whatever context is passed.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;

import com.valbelor.ylsdk.api2.SdkConfig;

/**
 * 渠道工具类
 */
public class ChannelUtils {

    /**
     * 渠道号：SdkConfig.CHANNEL_ID
     */
    public static String getSDKChannel(Context context) {
        return SdkConfig.CHANNEL_ID;
    }
}
