/*
 * Declares guest registration and named-account registration, both delivering the resulting
 * UserInfo or an error text through UserInfoCallback.
 */
package com.valbelor.ylsdk.android.service;

import com.valbelor.ylsdk.bean.UserInfo;

public interface UserInfoService {

    void registerGuest(UserInfoCallback callback);

    void registerUser(String username, String password, boolean isAllPolicyAgreed, UserInfoCallback callback);

    interface UserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onError(String error);
    }

}
