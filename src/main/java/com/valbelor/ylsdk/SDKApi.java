/*
 * Entry points the game calls: init with an Activity and a result callback, then account, payment
 * and chat actions, and the lifecycle hooks the game forwards from its Activity. Every method
 * returns void, so outcomes arrive through the SDKCallBack given to init rather than as return
 * values.
 */
package com.valbelor.ylsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.bean.SDKPayParam;

/**
 * SDK对外接口，由SDKManager实现
 */
public interface SDKApi {

    void init(Activity activity, SDKCallBack sdkCallBack);

    void login();

    void logout();

    void quickLogout();

    void exit();

    void pay(SDKPayParam param);

    void gameAccount(SDKGameAccountParam param);

    void chat(String to);

    void onResume();

    void onPause();

    void onStart();

    void onRestart();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
