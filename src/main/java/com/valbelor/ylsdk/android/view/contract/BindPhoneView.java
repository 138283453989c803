/*
 * Phone-binding form that reads account and code, and is told when the code is sent and when state
 * changes.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface BindPhoneView extends DialogCallback {
    String getAccount();

    String getCode();

    void showCodeSent();

    void onStateChange(int response);
}
