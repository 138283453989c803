/*
 * Mutable holder for one channel payment, filled through setters and passed by YLSDK.pay to the
 * pay plug-in unchanged.
 */
package com.valbelor.pay.virtual;

/**
 * 渠道支付参数
 */
public class PayParams {

    private String orderId;
    /**
     * Price is kept as text; nothing in this class parses or checks it.
     */
    private String price;
    private String productId;
    private String productName;
    /**
     * Free-form extra data that is carried along as given, with no format enforced here.
     */
    private String extension;
    /**
     * The role and server fields below can only be set through this class, not read back from it.
     */
    private String roleId;
    private String roleName;
    /**
     * Primitive, so it reads 0 until set, while every unset String field here reads null.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
