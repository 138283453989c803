/*
 * Declares password login, phone login, SMS code requests and real-name checks, each reporting
 * through a callback. LoginCallback and ResetCallback are also used by AccountService, and
 * IdentityCallback is the only one whose error carries an int code.
 */
package com.valbelor.ylsdk.android.service;

import com.valbelor.ylsdk.bean.UserInfo;

public interface AuthService {

    //登录
    void login(String username, String password, LoginCallback callback);

    void sendPhoneCode(String phone, String codeType, ResetCallback callback);

    //实名认证
    void verifyIdentity(String username, String identity, IdentityCallback callback);

    interface IdentityCallback {

        void onSuccess(UserInfo info);

        void onError(int code, String error);

    }

    //注册
    void loginByPhone(String phone, String smsCode, boolean isAllPolicyAgreed, LoginCallback callback);

    interface ResetCallback {
        void onSuccess();

        void onError(String error);
    }

    interface LoginCallback {
        void onSuccess(UserInfo info);

        void onError(String error);
    }

}
