package com.EvmeNex.BOG2.pangu.bean;

/**
 * The order that Unity asks for (its JSON keys are these field names), and the order id that the
 * pay server gives it.
 */
public class PreOrderInfo {
    private String productId;
    private String productName;
    private String price;
    private String roleId;
    private String serverId;
    private String extra;
    private String orderId;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getExtra() {
        return extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
