/*
 * Checks each account request's arguments for empty values, then forwards the request to the login
 * controller or SdkApi taken from the SDKManager singleton. A failed check calls onError once with
 * a fixed message and returns before any request is made. Otherwise the caller's callback is
 * handed on unchanged, so success and server errors come from the component it reaches.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.text.TextUtils;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.AccountService;
import com.valbelor.ylsdk.android.service.AuthService;

public class AccountServiceImpl implements AccountService {

    @Override
    public void sendPhoneCode(String phone, String codeType, AuthService.ResetCallback callback) {
        // Only phone is checked; codeType is passed on as given.
        if (TextUtils.isEmpty(phone)) {
            callback.onError("手机号不能为空！");
            return;
        }
        SDKManager.getInstance().getLoginController().requestVerification(phone, codeType, callback);
    }

    @Override
    public void bindPhone(String phone, String smsCode, String token, AuthService.LoginCallback callback) {
        // Checks run phone, then smsCode, then token, and only the first empty one is reported;
        // for example, an empty phone with an empty smsCode yields just the phone message.
        if (TextUtils.isEmpty(phone)) {
            callback.onError("手机号不能为空！");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            callback.onError("验证码不能为空！");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            callback.onError("用户token值不能为空！");
            return;
        }
        SDKManager.getInstance().getSdkApi().bindPhone(phone, smsCode, token, callback);
    }

    @Override
    public void verifySmsCode(String phone, String smsCode, SmsCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            callback.onError("手机号不能为空！");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            callback.onError("验证码不能为空！");
            return;
        }
        // The SmsCallback is passed to checkPhone unchanged, so the smsCode delivered on success
        // is whatever checkPhone reports.
        SDKManager.getInstance().getSdkApi().checkPhone(phone, smsCode, callback);
    }

    @Override
    public void queryAccount(String account, AccountQueryCallback callback) {
        if (TextUtils.isEmpty(account)) {
            // An empty account reports the account-empty message here, unlike the other methods.
            callback.onError("账号不能为空！");
            return;
        }
        SDKManager.getInstance().getSdkApi().queryPhoneInfo(account, callback);
    }

    @Override
    public void resetPassword(String account, String password, String phone, String smsCode, String token, AuthService.LoginCallback callback) {

        // Only phone, smsCode and the password length are checked here; account and token are
        // forwarded as given.
        if (TextUtils.isEmpty(phone)) {
            callback.onError("手机号不能为空！");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            callback.onError("验证码不能为空！");
            return;
        }
        // String length counts UTF-16 chars, so a five-character password such as "12345" is
        // rejected and a six-character one passes.
        if (password.length() < 6) {
            callback.onError("设置密码规则，密码不能低于6位数！");
            return;
        }
        SDKManager.getInstance().getSdkApi().resetPassword(account, password, phone, smsCode, token, callback);
    }
}
