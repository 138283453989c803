/*
 * Holds the type, url and referer of an order result; there are no setters, so any field that was
 * not filled reads null.
 */
package com.valbelor.ylsdk.bean;

/**
 * 下单结果：type为app、h5、schemes或close
 */
public class PayResponse {

    private String type;
    private String url;
    private String referer;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }
}
