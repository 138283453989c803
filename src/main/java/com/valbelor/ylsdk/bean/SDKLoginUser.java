/*
 * Real-name details of the logged-in user. Name, age and identity can only be set here, while
 * login_time can only be read and defaults to 0.
 */
package com.valbelor.ylsdk.bean;

/**
 * 登录用户的实名信息
 */
public class SDKLoginUser {

    private String real_name;
    private int age;
    private String identity;
    private long login_time;

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public long getLogin_time() {
        return login_time;
    }
}
