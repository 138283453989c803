/*
 * Password-reset form that reads account and code, starts a countdown, receives the bound phone
 * and gets int state changes.
 */
package com.valbelor.ylsdk.android.view.contract;

import com.valbelor.ylsdk.bean.PhoneInfo;

public interface ForgetPwdView extends DialogCallback {
    String getAccount();

    String getCode();

    void startCountdown();

    void onPhoneInfoLoaded(PhoneInfo phoneInfo);

    void onStateChange(int state);
}
