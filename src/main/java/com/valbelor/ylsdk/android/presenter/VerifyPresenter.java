/*
 * Presenter whose view implements DialogDismissListener and supplies login input: account and
 * password, or phone, code and agreement flag. It logs in through AuthServiceImpl by either route
 * and sends reset-type SMS codes. A successful login dismisses the view and a sent code starts its
 * countdown. Callbacks ignore results once the weakly held view is gone, and errors become toasts.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.android.service.AuthService;
import com.valbelor.ylsdk.android.service.impl.AuthServiceImpl;
import com.valbelor.ylsdk.android.view.contract.DialogDismissListener;
import com.valbelor.ylsdk.api2.SdkConfig;

public class VerifyPresenter<T extends DialogDismissListener> extends BasePresenter<T> {
    AuthService model = new AuthServiceImpl();

    public void login() {
        // All inputs are read from the view synchronously, so it must be attached when login
        // starts.
        model.login(getView().getAccount(), getView().getPassword(),new AuthService.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The returned UserInfo is not stored by this presenter; success only dismisses
                // the view.
                if (view.get() == null) return;
                getView().dismiss();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void loginByPhone() {
        model.loginByPhone(getView().getPhone(), getView().getCode(), getView().isAgreed(), new AuthService.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (view.get() == null) return;
                getView().dismiss();
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void sendPhoneCode() {
        // Always requests SdkConfig.CODE_TYPE_RESET, whichever screen triggers the call.
        model.sendPhoneCode(getView().getPhone(), SdkConfig.CODE_TYPE_RESET, new AuthService.ResetCallback() {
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
}
