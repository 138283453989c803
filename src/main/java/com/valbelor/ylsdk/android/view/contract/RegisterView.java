/*
 * Registration form that supplies account, password, token and agreement state, and receives
 * UserInfo both to prefill and as the result.
 */
package com.valbelor.ylsdk.android.view.contract;

import com.valbelor.ylsdk.bean.UserInfo;

public interface RegisterView extends DialogCallback {
    String getAccount();

    String getPassword();

    String getToken();

    boolean isAgreed();

    void fillUserInfo(UserInfo info);

    void onRegisterSuccess(UserInfo info);
}
