/*
 * Form for a name and an ID number, with verification success and a coded error result.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface AuthView {
    String getName();

    String getIdCard();

    void onVerifySuccess();

    void onVerifyError(int code, String msg);
}
