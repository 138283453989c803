/*
 * Presenter for a ForgetPwdView covering the phone steps of account recovery: sending a code,
 * looking up an account's phone info, checking the code, resetting the password and binding a
 * phone, each through AccountServiceImpl. Results arrive asynchronously and are dropped when the
 * weakly held view has been released. Reset and bind both store the returned UserInfo via
 * PreferenceUtil before reporting SdkConfig.RESULT_LOGIN_SUCCESS, and reset also stores the new
 * password. Verification reports RESULT_VERIFY_SUCCESS, loaded phone info goes to
 * onPhoneInfoLoaded, and every failure becomes a toast.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.PhoneInfo;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.android.service.AccountService;
import com.valbelor.ylsdk.android.service.AuthService;
import com.valbelor.ylsdk.android.service.impl.AccountServiceImpl;
import com.valbelor.ylsdk.android.view.contract.ForgetPwdView;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.api2.SdkConfig;

public class PhoneBindPresenter<T extends ForgetPwdView> extends BasePresenter<T> {
    private AccountService model;

    public PhoneBindPresenter() {
        this.model = new AccountServiceImpl();
    }

    /**
     * The second argument is sent as the service's code type; on success the view starts its
     * countdown. The request is sent even when no view is attached.
     */
    public void sendPhoneCode(String phone, String code) {
        model.sendPhoneCode(phone, code, new AuthService.ResetCallback() {
            @Override
            public void onSuccess() {
                if (view.get() == null) return;
                getView().startCountdown();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void bindPhone(String account, String code, String token) {
        // Returns before calling the service when the view is gone, so nothing is sent for a
        // closed screen.
        if (view.get() == null || model == null) return;

        model.bindPhone(account, code, token, new AuthService.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Saved before the view check, so the user data is kept even if the screen closed
                // while binding.
                PreferenceUtil.getInstance().saveUserInfo(userInfo);
                if (view.get() == null) return;
                view.get().onStateChange(SdkConfig.RESULT_LOGIN_SUCCESS);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void loadPhoneInfo(String account) {
        // Skips the lookup entirely when no view is attached.
        if (view.get() == null || model == null) return;

        model.queryAccount(account, new AccountService.AccountQueryCallback() {
            @Override
            public void onSuccess(PhoneInfo phoneInfo) {
                if (view.get() == null) return;
                view.get().onPhoneInfoLoaded(phoneInfo);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void resetPassword(String account, String password, String phone, String code, String token) {
        if (view.get() == null || model == null) return;

        model.resetPassword(account, password, phone, code, token, new AuthService.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                PreferenceUtil.getInstance().saveUserInfo(userInfo);
                // Stores the password passed to this method under the account name the server
                // returned in userInfo, not under the account argument.
                PreferenceUtil.getInstance().saveAccountPassword(userInfo.getAccount(), password);
                if (view.get() == null) return;
                getView().onStateChange(SdkConfig.RESULT_LOGIN_SUCCESS);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void verifyPhone(String phone, String code) {
        if (view.get() == null || model == null) return;

        // Only success matters here; the data string from the service is ignored.
        model.verifySmsCode(phone, code, new AccountService.SmsCallback() {
            @Override
            public void onSuccess(String data) {
                if (view.get() == null) return;
                view.get().onStateChange(SdkConfig.RESULT_VERIFY_SUCCESS);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }
}
