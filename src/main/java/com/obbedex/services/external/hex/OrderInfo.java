/*
 * Plain data holder for one order record; each public field is tagged with its serialized key,
 * with the price as a double and the type, coin, pay type and status as ints.
 */
package com.obbedex.services.external.hex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderInfo {

    @Expose
    @SerializedName("order_type")
    public int orderType;
    @Expose
    @SerializedName("occurred_time")
    public String occurredTime;
    @Expose
    @SerializedName("coin")
    public int coin;
    @Expose
    @SerializedName("order_price")
    public double orderPrice;
    @Expose
    @SerializedName("pay_method")
    public String payMethod;
    @Expose
    @SerializedName("product_name")
    public String productName;
    @Expose
    @SerializedName("order_pay_type")
    public int orderPayType;
    @Expose
    @SerializedName("status")
    public int status;
}
