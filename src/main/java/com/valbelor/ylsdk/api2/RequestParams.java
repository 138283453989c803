/*
 * Builds the key/value form for one request. Every value is stored as a string and null becomes an
 * empty string. Putting a key again replaces its value but keeps its first position, because a
 * LinkedHashMap keeps insertion order when a key is re-put. getParams returns the live map, so
 * whatever a caller changes there goes into the request.
 */
package com.valbelor.ylsdk.api2;

import android.content.Context;

import com.valbelor.ylsdk.SDKHelper;
import com.valbelor.ylsdk.util.ChannelUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按放入的顺序保存（签名与表单都按此顺序）
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Starts empty, without the common parameters the Context constructor adds.
     */
    public RequestParams() {
    }

    /**
     * 先放入应用与设备的公共参数：app_id, game_id, channel_id, platform, oaid
     */
    public RequestParams(Context context) {
        put("app_id", SdkConfig.getAppId(context));
        put("game_id", SdkConfig.getGameId(context));
        put("channel_id", ChannelUtils.getSDKChannel(context));
        put("platform", SdkConfig.PLATFORM);
        put("oaid", SDKHelper.getOaid());
    }

    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        return params;
    }
}
