/*
 * Contract for a phone-binding dialog, covering the entered code, a countdown display, submit,
 * showing phone info, and a tips string.
 */
package com.valbelor.ylsdk.android.window;

import com.valbelor.ylsdk.android.view.callback.DialogCallback;
import com.valbelor.ylsdk.bean.PhoneInfo;

public interface PhoneBindView extends DialogCallback {
    String getCode();

    void setCountdown(int second);

    void submit();

    void showPhoneInfo(PhoneInfo data);

    String dismissTips();
}
