package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * A page of the wallet's bill: the user's coin orders, newest first.
 */
public class BillListResponse extends BaseResponse {
    public ArrayList<OrderInfo> orders;
}
