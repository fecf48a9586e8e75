package com.obbedex.services.external.hex;

/**
 * Published under "PaTokenInvalid" when the server no longer takes the account's token; a page
 * that is showing handles it.
 */
public interface TokenInvalidEvent {
    void handle();
}
