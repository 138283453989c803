/*
 * Contract for a phone-verification dialog, covering the entered code, a countdown display, submit
 * and a tips string.
 */
package com.valbelor.ylsdk.android.window;

import com.valbelor.ylsdk.android.view.callback.DialogCallback;

public interface PhoneVerifyView extends DialogCallback {
    String getCode();

    void setCountdown(int second);

    void submit();

    String dismissTips();
}
