/*
 * Each call starts a new Android CountDownTimer of 4000 ms with 1000 ms ticks and reports when it
 * ends. The timer is not kept, so calls are independent and none can be cancelled here.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.os.CountDownTimer;

import com.valbelor.ylsdk.android.service.CountdownService;

public class CountdownServiceImpl implements CountdownService {

    @Override
    public void startCountdown(CountdownCallback callback) {
        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Fires once, about four seconds after start(); the ticks in between do nothing.
                callback.onFinish();
            }
        }.start();
    }
}
