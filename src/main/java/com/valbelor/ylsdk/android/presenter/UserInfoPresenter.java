/*
 * Presenter for a RegisterView backed by UserInfoServiceImpl: loadUserInfo obtains a guest
 * UserInfo through registerGuest and fills it into the view, and register sends the account,
 * password and agreement flag the view holds. Results are dropped if the weakly held view is gone,
 * and errors become toasts.
 */
package com.valbelor.ylsdk.android.presenter;

import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.android.service.UserInfoService;
import com.valbelor.ylsdk.android.service.impl.UserInfoServiceImpl;
import com.valbelor.ylsdk.android.view.contract.RegisterView;

public class UserInfoPresenter <T extends RegisterView> extends BasePresenter<T> {
    private UserInfoService model;

    public UserInfoPresenter() {
        this.model = new UserInfoServiceImpl();
    }

    /**
     * Calls registerGuest, so each call makes a new guest-registration request; the result is only
     * shown, not stored, in this class.
     */
    public void loadUserInfo() {
        model.registerGuest(new UserInfoService.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (view.get() == null) return;
                getView().fillUserInfo(userInfo);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }

    public void register() {
        // Inputs are read from the view when the call starts; unlike the bind flows, a successful
        // registration is handed to the view without saving it through PreferenceUtil here.
        model.registerUser(getView().getAccount(), getView().getPassword(), getView().isAgreed(), new UserInfoService.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (view.get() == null) return;
                getView().onRegisterSuccess(userInfo);
            }

            @Override
            public void onError(String message) {
                if (view.get() == null) return;
                getView().showToast(message);
            }
        });
    }
}
