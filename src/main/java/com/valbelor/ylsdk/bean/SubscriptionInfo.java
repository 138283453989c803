/*
 * Official account details: QR code, background and name, readable only and null until filled.
 */
package com.valbelor.ylsdk.bean;

/**
 * 公众号信息
 */
public class SubscriptionInfo {

    private String QR_code;
    private String background;
    private String name;

    public String getQR_code() {
        return QR_code;
    }

    public String getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }
}
