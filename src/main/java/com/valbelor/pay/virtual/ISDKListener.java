/*
 * Channel results, each given as an int status code plus a JSON string; YLSDK only stores this
 * listener and hands it out.
 */
package com.valbelor.pay.virtual;

/**
 * 渠道结果回调
 */
public interface ISDKListener {

    void onLoginResult(int statusCode, String jsonData);

    void onPayResult(int statusCode, String jsonData);

    void onLogoutResult(int statusCode, String jsonData);

    void onExitResult();
}
