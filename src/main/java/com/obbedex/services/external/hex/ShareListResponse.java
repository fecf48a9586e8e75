package com.obbedex.services.external.hex;

import java.util.List;

/**
 * The accounts of this device's share-login page.
 */
public class ShareListResponse extends BaseResponse {
    public List<ShareLoginInfo> accounts;
}
