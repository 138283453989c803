/*
 * Declares a timed countdown whose end is reported through CountdownCallback.
 */
package com.valbelor.ylsdk.android.service;

public interface CountdownService {

    void startCountdown(CountdownCallback callback);

    interface CountdownCallback {
        void onFinish();

        void onError(String error);
    }
}
