/*
 * Presenter that sends the name and ID card number entered in an AuthView to AuthServiceImpl for
 * identity verification. On success the returned UserInfo is stored through PreferenceUtil before
 * the view is notified; on failure the service's error code and message are passed on unchanged.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.android.service.AuthService;
import com.valbelor.ylsdk.android.service.impl.AuthServiceImpl;
import com.valbelor.ylsdk.android.view.contract.AuthView;
import com.valbelor.ylsdk.util.PreferenceUtil;

public class AuthPresenter <T extends AuthView> extends BasePresenter<T> {
    private AuthService model;

    public AuthPresenter() {
        this.model = new AuthServiceImpl();
    }

    public void authenticate() {
        // Name and ID number are read from the view when the call starts, so the view must be
        // attached at that moment.
        model.verifyIdentity(getView().getName(), getView().getIdCard(), new AuthService.IdentityCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 保存用户信息
                PreferenceUtil.getInstance().saveUserInfo(userInfo);

                if (view.get() == null) return;
                // 认证成功，通知View层处理
                getView().onVerifySuccess();
            }

            @Override
            public void onError(int code, String message) {
                if (view.get() == null) return;
                // 认证失败，通知View层显示错误信息
                getView().onVerifyError(code, message);
            }
        });
    }
}
