/*
 * Stand-in for the channel hub's PayInfo (the "yofun" hub is outside code): one purchase as the
 * game asks for it.
 */
package com.netease.yofun.external.data;

public class PayInfo {
    public String gameOrderId;
    public String goodsId;
    public String goodsName;
    public int goodsCount;
    public double goodsPrice;
    public double orderPrice;
    public double actualPrice;
    public String currency;
    public String notifyUrl;
    public String reserved;

    public void setGameOrderId(String v) { gameOrderId = v; }
    public void setGoodsId(String v) { goodsId = v; }
    public void setGoodsName(String v) { goodsName = v; }
    public void setGoodsCount(int v) { goodsCount = v; }
    public void setGoodsPrice(double v) { goodsPrice = v; }
    public void setOrderPrice(double v) { orderPrice = v; }
    public void setActualPrice(double v) { actualPrice = v; }
    public void setCurrency(String v) { currency = v; }
    public void setNotifyUrl(String v) { notifyUrl = v; }
    public void setReserved(String v) { reserved = v; }

    @Override
    public String toString() {
        return "PayInfo{gameOrderId=" + gameOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", goodsCount=" + goodsCount + ", goodsPrice=" + goodsPrice + ", orderPrice=" + orderPrice
                + ", actualPrice=" + actualPrice + ", currency=" + currency + ", notifyUrl=" + notifyUrl
                + ", reserved=" + reserved + "}";
    }
}
