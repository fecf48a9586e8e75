/*
 * Carries one role report in fields that have only setters, so nothing in the class reads them
 * back. Ints and longs left unset stay 0, and strings stay null. Setters store values as given,
 * with no range or null checks.
 */
package com.taldalia.sdk;

/**
 * Role data the game submits to the channel. dataType: 1 server selected, 2 role created,
 * 3 role login, 4 level up.
 */
public class UserExtraData {

    private int dataType;
    private int moneyNum;
    private String roleID;
    private String roleName;
    private int roleLevel;
    /**
     * Both times are longs stored as passed; no unit or clock is applied here.
     */
    private long roleLevelUpTime;
    private long roleCreateTime;
    private String serverID;
    private String serverName;
    private String partyMasterID;
    /**
     * Kept as text, unlike the int money and VIP fields, so a value beyond int range passes
     * through whole.
     */
    private String power;
    private int vip;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setPartyMasterID(String partyMasterID) {
        this.partyMasterID = partyMasterID;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
