/*
 * Plain data holder for one order record; each public field is tagged with its serialized key,
 * with the price as a double and the type, coin, pay type and status as ints.
 */
package com.obbedex.services.external.hex;

public class OrderInfo {

    @FieldAnnotation
    @SerializedNameAnnotation("order_type")
    public int orderType;
    @FieldAnnotation
    @SerializedNameAnnotation("occurred_time")
    public String occurredTime;
    @FieldAnnotation
    @SerializedNameAnnotation("coin")
    public int coin;
    @FieldAnnotation
    @SerializedNameAnnotation("order_price")
    public double orderPrice;
    @FieldAnnotation
    @SerializedNameAnnotation("pay_method")
    public String payMethod;
    @FieldAnnotation
    @SerializedNameAnnotation("product_name")
    public String productName;
    @FieldAnnotation
    @SerializedNameAnnotation("order_pay_type")
    public int orderPayType;
    @FieldAnnotation
    @SerializedNameAnnotation("status")
    public int status;
}
