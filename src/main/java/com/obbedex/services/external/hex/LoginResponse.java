package com.obbedex.services.external.hex;

/**
 * See {@link LoginEnvelope}; MumuApi reads every login answer as this type.
 */
public class LoginResponse extends LoginResult {
}
