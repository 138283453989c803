/*
 * Results come in pairs per operation: a success method and a failed method that carries an int
 * code and a message. exit alone has a single method, and login success hands over uid, token and
 * create_time as strings.
 */
package com.valbelor.ylsdk;

/**
 * SDK结果回调，由游戏实现
 */
public interface SDKCallBack {

    void initSuccess();

    void initFailed(int code, String msg);

    void loginSuccess(String uid, String token, String create_time);

    void loginFailed(int code, String msg);

    void logoutSuccess();

    void logoutFailed(int code, String msg);

    void exit();

    void paySuccess(String cpOrderId);

    void payFailed(int code, String msg);

    void gameAccountSuccess();

    void gameAccountFailed(int code, String msg);

    void chatSuccess();

    void chatFailed(int code, String msg);
}
