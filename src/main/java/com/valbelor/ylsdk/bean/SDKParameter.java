/*
 * Pair of the Activity and SDKCallBack given at init; both are set once in the constructor and
 * there are no setters.
 */
package com.valbelor.ylsdk.bean;

import android.app.Activity;

import com.valbelor.ylsdk.SDKCallBack;

/**
 * SDK初始化时传入的参数
 */
public class SDKParameter {

    private Activity activity;
    private SDKCallBack sdkCallBack;

    public SDKParameter(Activity activity, SDKCallBack sdkCallBack) {
        this.activity = activity;
        this.sdkCallBack = sdkCallBack;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKCallBack getSdkCallBack() {
        return sdkCallBack;
    }
}
