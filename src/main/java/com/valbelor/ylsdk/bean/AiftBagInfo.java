/*
 * One gift bag entry: id, title and image URL from the data, plus a click flag for the UI.
 */
package com.valbelor.ylsdk.bean;

/**
 * 礼包
 */
public class AiftBagInfo {

    private int gift_id;
    private String gift_title;
    private String image_url;
    /**
     * transient, so Java serialization leaves it out; it starts false and changes only through
     * setClickState.
     */
    private transient boolean clickState;

    public int getGift_id() {
        return gift_id;
    }

    public String getGift_title() {
        return gift_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean isClickState() {
        return clickState;
    }

    public void setClickState(boolean clickState) {
        this.clickState = clickState;
    }
}
