/*
 * Stand-in for the channel hub's GameEventInfo and its builder (the "yofun" hub is outside code):
 * one role event as the game reports it.
 */
package com.netease.yofun.external;

public class GameEventInfo {
    GameEventType eventType;
    String roleId;
    String roleName;
    long roleLevel;
    String serverId;
    String serverName;
    String roleType;
    String partyName;
    long powerNum;
    long gameVipLevel;
    long gameMoney;

    public static class GameEventInfoBuilder {
        private final GameEventInfo info = new GameEventInfo();

        public GameEventInfoBuilder eventType(GameEventType v) { info.eventType = v; return this; }
        public GameEventInfoBuilder roleId(String v) { info.roleId = v; return this; }
        public GameEventInfoBuilder roleName(String v) { info.roleName = v; return this; }
        public GameEventInfoBuilder roleLevel(long v) { info.roleLevel = v; return this; }
        public GameEventInfoBuilder serverId(String v) { info.serverId = v; return this; }
        public GameEventInfoBuilder serverName(String v) { info.serverName = v; return this; }
        public GameEventInfoBuilder roleType(String v) { info.roleType = v; return this; }
        public GameEventInfoBuilder partyName(String v) { info.partyName = v; return this; }
        public GameEventInfoBuilder powerNum(long v) { info.powerNum = v; return this; }
        public GameEventInfoBuilder gameVipLevel(long v) { info.gameVipLevel = v; return this; }
        public GameEventInfoBuilder gameMoney(long v) { info.gameMoney = v; return this; }

        public GameEventInfo build() {
            return info;
        }
    }
}
