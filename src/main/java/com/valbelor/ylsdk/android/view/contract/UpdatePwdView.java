/*
 * Password-change form: AccountBindView plus the code and the new password to submit.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface UpdatePwdView extends AccountBindView {
    String getCode();

    String getNewPassword();
}
