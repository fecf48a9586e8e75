/*
 * Stand-in for the channel hub's GameEventType (the "yofun" hub is outside code): the role events
 * a game reports.
 */
package com.netease.yofun.external;

public enum GameEventType {
    ROLE_CREATE_SUCCESS, ROLE_UPGRADE, LOGIN_SUCCESS
}
