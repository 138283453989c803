/*
 * Thin wrappers around ApiService for the account and gift screens: each method sends one request
 * and relays its result to the screen's callback. Only submitRealName touches local state, saving
 * the returned user before the callback, and only it forwards the error code; the others pass just
 * the message.
 */
package com.valbelor.ylsdk.api;

import com.valbelor.ylsdk.android.service.AccountService;
import com.valbelor.ylsdk.android.service.AuthService;
import com.valbelor.ylsdk.android.service.MessageService;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.bean.AiftBagInfo;
import com.valbelor.ylsdk.bean.AiftMessageInfo;
import com.valbelor.ylsdk.bean.PhoneInfo;
import com.valbelor.ylsdk.bean.SDKParameter;
import com.valbelor.ylsdk.bean.UserInfo;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;
import com.valbelor.ylsdk.framework.http.callback.TextCallback;
import com.valbelor.ylsdk.util.PreferenceUtil;

import java.util.List;

/**
 * @comments 对外API网关类;
 */

public class SdkApi {

    private SDKParameter sdkParameter = SDKManager.getInstance().getParameter();

    /** 实名认证; */
    public void submitRealName(String realName, String identity, final AuthService.IdentityCallback callback){
        ApiService.submitRealName(realName, identity, new ApiCallback<UserInfo>(){
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Saved before the callback so code run from the callback already sees the updated
                // user in preferences.
                PreferenceUtil.getInstance().saveUserInfo(userInfo);
                callback.onSuccess(userInfo);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /** 绑定手机; */
    public void bindPhone(String phone, String code, String token, final AuthService.LoginCallback callback){
        ApiService.bindPhone(phone, code, token, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                callback.onSuccess(userInfo);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }

    /** 查询手机绑定的账号信息; */
    public void queryPhoneInfo(String phone, final AccountService.AccountQueryCallback callback){
        // The lookup by phone goes through the forgetPassword request; the returned PhoneInfo is
        // passed on untouched.
        ApiService.forgetPassword(phone, new ApiCallback<PhoneInfo>() {
            @Override
            public void onSuccess(PhoneInfo phoneInfo) {
                callback.onSuccess(phoneInfo);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }

    /** 重置密码并登录; */
    public void resetPassword(String account, String password, String phone, String code, String token, final AuthService.LoginCallback callback){
        // Nothing is saved locally here, unlike the account login in LoginController; the caller's
        // callback gets the user as returned.
        ApiService.resetPassword(account, password, phone, code, token,new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                callback.onSuccess(userInfo);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }

    /** 换绑手机; */
    public void checkPhone(String phone, String code, final AccountService.SmsCallback callback){
        // The server's text reply is forwarded as is to the SMS callback.
        ApiService.checkPhone(phone, code, new TextCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }

    /** 查询礼包列表; */
    public void queryBagList(final MessageService.BagCallback callback){
        // The list is passed on as received, with no filtering or caching.
        ApiService.getGiftList(new ApiCallback<List<AiftBagInfo>>() {
            @Override
            public void onSuccess(List<AiftBagInfo> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }

    /** 查询礼包内容; */
    public void queryMessage(int giftId, final MessageService.MessageCallback callback){
        // The gift id selects which gift to receive; the returned message content goes straight to
        // the callback.
        ApiService.receiveGift(giftId, new ApiCallback<AiftMessageInfo>() {
            @Override
            public void onSuccess(AiftMessageInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(message);
            }
        });
    }
}
