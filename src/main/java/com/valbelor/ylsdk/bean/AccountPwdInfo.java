/*
 * Plain account and password pair; both are stored as given, with no checks and no encoding here.
 */
package com.valbelor.ylsdk.bean;

/**
 * 保存的账号密码
 */
public class AccountPwdInfo {

    private String account;
    private String pwd;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
