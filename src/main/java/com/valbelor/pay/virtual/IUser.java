/*
 * Channel user plug-in; YLSDK forwards login, logout, exit and gameAccount to it only when one was
 * created.
 */
package com.valbelor.pay.virtual;

/**
 * 渠道用户插件
 */
public interface IUser {

    void login();

    void logout();

    void exit();

    void gameAccount(String json);

    boolean isSupportMethod(String methodName);
}
