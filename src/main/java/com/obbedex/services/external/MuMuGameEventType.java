package com.obbedex.services.external;

/**
 * The role events a game reports through {@link MuMuApiInterface#uploadGameEvent}.
 */
public enum MuMuGameEventType {
    LOGIN_SUCCESS, ROLE_CREATE_SUCCESS, ROLE_UPGRADE
}
