package com.obbedex.services.external.hex;

/**
 * See {@link ShareLoginAccount}.
 */
public class ShareLoginInfo extends ShareLoginAccount {
}
