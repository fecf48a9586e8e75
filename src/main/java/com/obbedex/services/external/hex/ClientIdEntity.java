package com.obbedex.services.external.hex;

/**
 * The record kind of {@link ClientIdDao}: the one client id.
 */
public class ClientIdEntity {
}
