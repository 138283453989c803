/*
 * Result of claiming a gift: title, content, code, func and image URL, readable through getters
 * only, since nothing in this class sets them.
 */
package com.valbelor.ylsdk.bean;

/**
 * 礼包领取结果
 */
public class AiftMessageInfo {

    private String gift_title;
    private String content;
    private String code;
    private String func;
    private String image_url;

    public String getGift_title() {
        return gift_title;
    }

    public String getContent() {
        return content;
    }

    public String getCode() {
        return code;
    }

    public String getFunc() {
        return func;
    }

    public String getImage_url() {
        return image_url;
    }
}
