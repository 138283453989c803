/*
 * Declares account operations keyed by phone, SMS code or account name, each reporting its outcome
 * asynchronously through a callback instead of a return value. Phone binding and password reset
 * reuse AuthService.LoginCallback, and code sending reuses AuthService.ResetCallback, so the two
 * interfaces share these result types.
 */
package com.valbelor.ylsdk.android.service;

import com.valbelor.ylsdk.bean.PhoneInfo;

public interface AccountService {

    void sendPhoneCode(String phone, String codeType, AuthService.ResetCallback callback);

    void bindPhone(String phone, String smsCode, String token, AuthService.LoginCallback callback);

    void verifySmsCode(String phone, String smsCode, SmsCallback callback);

    void queryAccount(String account, AccountQueryCallback callback);

    void resetPassword(String account, String password, String phone, String smsCode, String token, AuthService.LoginCallback callback);

    interface SmsCallback {
        void onSuccess(String smsCode);

        void onError(String error);
    }

    interface AccountQueryCallback {
        void onSuccess(PhoneInfo phoneInfo);

        void onError(String error);
    }
}
