package com.obbedex.services.external.hex;

/** Whose orders the pay layer is paying. */
public final class UserContext {
    public static String userId;

    private UserContext() {
    }
}
