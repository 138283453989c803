/*
 * Forwards three Application callbacks to SDKHelper, each after the superclass call. An app that
 * declares this class gets the SDK's process setup without code of its own.
 */
package com.valbelor.ylsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 将Application的生命周期转发给SDKHelper
 */
public class YLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKHelper.appOnCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKHelper.appAttachBaseContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.appOnConfigurationChanged(this, newConfig);
    }
}
