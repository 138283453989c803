// Stand-in for the channel vendor SDK's signed-in user (sign-in is not rebuilt).
package com.mfxzxiaomi.entity;

public class UserInfo {
    private String uid;
    private String userName;
    private String token;
    private String realName;
    private String age;

    public UserInfo(String uid, String userName, String token, String realName, String age) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
        this.realName = realName;
        this.age = age;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getRealName() {
        return realName;
    }

    public String getAge() {
        return age;
    }
}
