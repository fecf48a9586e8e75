/*
 * Holds one purchase as plain fields with no checks. Price, product ID and name, extension and
 * order ID can be set and read back. Buy and coin counts, description, role, server, VIP level,
 * notify URL and currency have setters only. Fields never set stay 0 or null.
 */
package com.taldalia.sdk;

/**
 * One purchase as the game describes it, handed to the pay plug-in.
 */
public class PayParams {

    private int buyNum;
    private int coinNum;
    private String extension;
    /**
     * A whole number kept as the game passes it; nothing here converts units or rejects zero or
     * negative values.
     */
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private int vip;
    private String payNotifyUrl;
    /**
     * Both readable and writable, so an order ID can be given to the object after it is built and
     * read back later.
     */
    private String orderID;
    /**
     * Free text; nothing here ties it to the price or checks its form.
     */
    private String currency;

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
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

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
