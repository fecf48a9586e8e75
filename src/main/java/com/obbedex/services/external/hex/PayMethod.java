package com.obbedex.services.external.hex;

/** The ways an order can be paid: provider apps, their QR codes and H5 pages, and SDK coins. */
public enum PayMethod {
    ALIAPPPAY, ALISUPERQRPAY, WEIXINAPPPAY, WEIXINQRPAY, WEIXINH5PAY, SDKCOINPAY
}
