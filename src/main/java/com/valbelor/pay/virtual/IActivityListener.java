/*
 * Receives host Activity lifecycle and result events that YLSDK relays after setActivityCallback.
 * Each method mirrors the Activity callback with the same name and arguments, and YLSDK skips the
 * relay while no listener is set.
 */
package com.valbelor.pay.virtual;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 宿主Activity生命周期回调
 */
public interface IActivityListener {

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
