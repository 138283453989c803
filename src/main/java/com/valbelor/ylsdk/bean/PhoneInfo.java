/*
 * A single phone number, readable only and null unless filled; ForgetPwdView receives it in
 * onPhoneInfoLoaded.
 */
package com.valbelor.ylsdk.bean;

/**
 * 账号绑定的手机号
 */
public class PhoneInfo {

    private String phone;

    public String getPhone() {
        return phone;
    }
}
