/*
 * Order that the game builds for SDKApi.pay: its own order id, amount, goods id, description and
 * an extra field. All are strings with no validation here, so whatever text the game sets is what
 * is carried.
 */
package com.valbelor.ylsdk.bean;

/**
 * 支付订单参数，由游戏填写
 */
public class SDKPayParam {

    private String cp_order_id;
    /**
     * Never parsed in this class; "6" and "6.00" stay two distinct values.
     */
    private String amount;
    private String goods_id;
    private String goods_desc;
    private String ext;

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
