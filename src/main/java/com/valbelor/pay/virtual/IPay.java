/*
 * Channel payment plug-in that YLSDK builds from its config and calls through pay and
 * isSupportMethod.
 */
package com.valbelor.pay.virtual;

/**
 * 渠道支付插件
 */
public interface IPay {

    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
