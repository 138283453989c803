package com.valbelor.ylsdk.bean;

/**
 * 支付订单参数，由游戏填写
 */
public class SDKPayParam {

    private String cp_order_id;
    private String amount;
    private String goods_id;
    private String goods_desc;
    private String ext;

    public String getCp_order_id() {
        return cp_order_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public String getExt() {
        return ext;
    }
}
