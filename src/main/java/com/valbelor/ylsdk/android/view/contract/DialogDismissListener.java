/*
 * Form contract that reads account, password, phone, code and agreement state, and can start a
 * countdown and refresh itself.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface DialogDismissListener extends DialogCallback {
    String getAccount();

    String getPassword();

    String getPhone();

    String getCode();

    boolean isAgreed();

    void startCountdown();

    void refresh();
}
