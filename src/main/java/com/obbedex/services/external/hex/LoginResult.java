package com.obbedex.services.external.hex;

/**
 * See {@link LoginEnvelope}.
 */
public class LoginResult extends LoginEnvelope {
}
