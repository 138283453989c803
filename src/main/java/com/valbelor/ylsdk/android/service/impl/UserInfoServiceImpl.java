/*
 * Registers a guest or a named account through ApiService. Each caller callback is wrapped in an
 * ApiCallback that forwards the UserInfo or the error message and drops the numeric code.
 * registerUser checks its input locally first and stops at the first rule that fails.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.text.TextUtils;

import com.valbelor.ylsdk.android.service.UserInfoService;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;

public class UserInfoServiceImpl implements UserInfoService {

    @Override
    public void registerGuest(UserInfoCallback callback) {
        ApiService.registerGuest(new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(error);
            }

        });
    }

    @Override
    public void registerUser(String username, String password, boolean isAllPolicyAgreed, UserInfoCallback callback) {

        // Rules run in order: empty username, empty password, policy agreement, username under 4
        // chars, password under 6 chars. For example, "abc" with "123456" and agreement given
        // fails only the username length rule.
        if (TextUtils.isEmpty(username)) {
            callback.onError("账号不能为空！");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            callback.onError("密码不能为空！");
            return;
        }

        /*
         * 是否同意用户注册服务协议
         */
        if (!isAllPolicyAgreed) {
            callback.onError("您未阅读并同意\n《用户注册服务协议》");
            return;
        }

        /*
         * 账号长度不能低于4位
         */
        if (username.length() < 4) {
            callback.onError("账号注册规则长度不能低于4位数！");
            return;
        }

        /*
         * 密码长度不能低于6位
         */

        if (password.length() < 6) {
            callback.onError("密码设置规则长度不能低于6位数！");
            return;
        }

        // Only input that passes every local rule reaches affirmAccount.
        ApiService.affirmAccount(username, password, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(error);
            }
        });


    }
}
