/*
 * Presenter for a BindPhoneView that sends SMS codes, binds a phone number and checks a code for
 * the current phone, all through AccountServiceImpl. Callbacks re-read the weak view reference and
 * discard the result once it is gone. A successful bind stores the returned UserInfo through
 * PreferenceUtil and reports SdkConfig.RESULT_LOGIN_SUCCESS, a passed check reports
 * RESULT_VERIFY_SUCCESS, and failures become toasts.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.android.service.AccountService;
import com.valbelor.ylsdk.android.service.AuthService;
import com.valbelor.ylsdk.android.service.impl.AccountServiceImpl;
import com.valbelor.ylsdk.android.view.contract.BindPhoneView;
import com.valbelor.ylsdk.util.PreferenceUtil;
import com.valbelor.ylsdk.api2.SdkConfig;

public class LoginPresenter<T extends BindPhoneView> extends BasePresenter<T> {
    private AccountService model;

    public LoginPresenter() {
        this.model = new AccountServiceImpl();
    }

    /**
     * codeType is passed through unchanged; no view check guards the request itself, and the view
     * only learns that a code was sent.
     */
    public void sendPhoneCode(String phone, String codeType) {
        model.sendPhoneCode(phone, codeType, new AuthService.ResetCallback() {
            @Override
            public void onSuccess() {
                if (view.get() == null) return;
                getView().showCodeSent();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void bindPhone(String phone, String code, String token) {
        // Skips the request entirely when the view is already gone.
        if (view.get() == null || model == null) return;

        model.bindPhone(phone, code, token, new AuthService.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Stored before the view check, so the binding's user data survives even if the
                // screen closed meanwhile.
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

    public void verifyOldPhone(String phone, String code) {
        if (view.get() == null || model == null) return;

        // The service's success payload is not used; only the fact of success moves the view to
        // the verified state.
        model.verifySmsCode(phone, code, new AccountService.SmsCallback() {
            @Override
            public void onSuccess(String data) {
                if (view.get() == null) return;
                getView().onStateChange(SdkConfig.RESULT_VERIFY_SUCCESS);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }
}
