/*
 * Reads a payment request from the query parameters of a URI, one field per parameter, and logs
 * the coin balance and the custom amount. The result title, result content and goods type are also
 * copied into resultExtras, which carries them with the payment result.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class H5PayRequest {
    public String appOrderId;
    public String productId;
    public String productName;
    public String price;
    public String callbackUrl;
    public String payType;
    public String payCoin;     //购买游戏币数量
    public String freeCoin;    //赠送的游戏币数量
    public String coinBalance; // 游戏币余额
    public String customRechargeAmount;  //自定义充值金额
    public String payResultTitle;
    public String payResultContent;
    public String goodsType;
    public Bundle resultExtras;

    /**
     * A parameter missing from the URI leaves its field null. Values are kept as decoded strings
     * with no parsing or checks, so price stays text.
     */
    public H5PayRequest(Uri uri) {
        this.appOrderId = uri.getQueryParameter("app_order_id");
        this.productId = uri.getQueryParameter("product_id");
        this.productName = uri.getQueryParameter("product_name");
        this.price = uri.getQueryParameter("price");
        this.callbackUrl = uri.getQueryParameter("callback_url");
        this.payType = uri.getQueryParameter("pay_type");
        this.payCoin = uri.getQueryParameter("pay_coin");
        this.freeCoin = uri.getQueryParameter("free_coin");
        uri.getQueryParameter("custom_data");
        uri.getQueryParameter("server_id");
        uri.getQueryParameter("role_id");
        this.coinBalance = uri.getQueryParameter("coin_balance");
        this.customRechargeAmount = uri.getQueryParameter("custom_recharge_amount");

        this.payResultTitle = uri.getQueryParameter("pay_result_title");
        this.payResultContent = uri.getQueryParameter("pay_result_content");
        this.goodsType = uri.getQueryParameter("goods_type");

        MumuLogger.logDebug("H5PayRequest","onJsPrompt: coinBalance = "
                + this.coinBalance + "   customRechargeAmount = " + this.customRechargeAmount);

        // resultExtras is always created, even when it stays empty, so readers need no null check.
        resultExtras = new Bundle();
        // Only non-empty values are copied, so an absent or empty parameter leaves its key out of
        // the bundle rather than storing an empty string.
        if (!TextUtils.isEmpty(payResultTitle)) {
            resultExtras.putString("pay_result_title", payResultTitle);
        }
        if (!TextUtils.isEmpty(payResultContent)) {
            resultExtras.putString("pay_result_content", payResultContent);
        }
        if (!TextUtils.isEmpty(goodsType)) {
            resultExtras.putString("goods_type", goodsType);
        }
    }

}
