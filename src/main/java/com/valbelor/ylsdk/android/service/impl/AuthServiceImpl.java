/*
 * Validates login, phone login, code request and real-name input locally, then delegates to the
 * login controller or SdkApi from SDKManager. Each rejected input calls onError once and returns,
 * so no request is made. Accepted calls pass the caller's callback on unchanged.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.text.TextUtils;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.AuthService;

public class AuthServiceImpl implements AuthService {

    @Override
    public void login(String username, String password, LoginCallback callback) {
        // Username is checked before password, so with both empty only the account message is
        // reported.
        if (TextUtils.isEmpty(username)) {
            callback.onError("账号不能为空！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError("密码不能为空！");
            return;
        }
        SDKManager.getInstance().getLoginController().login(username, password, callback);
    }

    @Override
    public void loginByPhone(String phone, String smsCode, boolean isAllPolicyAgreed, LoginCallback callback) {

        // Phone and code are checked before the agreement flag, so an empty phone is reported even
        // when the policy was not agreed.
        if (TextUtils.isEmpty(phone)) {
            callback.onError("手机号不能为空！");
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            callback.onError("验证码不能为空！");
            return;
        }

        /*
         * 是否同意用户注册服务协议
         */
        if (!isAllPolicyAgreed) {
            callback.onError("您未阅读并同意\n《用户注册服务协议》");
            return;
        }
        // The agreement flag is only checked locally; loginByPhone receives just phone, smsCode
        // and the callback.
        SDKManager.getInstance().getLoginController().loginByPhone(phone, smsCode, callback);
    }

    @Override
    public void sendPhoneCode(String phone, String codeType, ResetCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onError("手机号不能为空！");
            return;
        }
        // Only phone is checked; codeType goes to sendSms unchecked, the same as
        // AccountService.sendPhoneCode.
        SDKManager.getInstance().getLoginController().requestVerification(phone, codeType, callback);
    }

    @Override
    public void verifyIdentity(String username, String identity, IdentityCallback callback) {
        if (TextUtils.isEmpty(username)) {
            // Both local checks report code 1. Any other code reaching the callback comes from
            // submitRealName, which receives the callback unchanged.
            callback.onError(1, "姓名不能为空！");
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            callback.onError(1, "身份证号码不能为空！");
            return;
        }
        SDKManager.getInstance().getSdkApi().submitRealName(username, identity, callback);
    }

}
