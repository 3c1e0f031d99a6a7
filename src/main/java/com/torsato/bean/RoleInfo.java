/*
 * A mutable role bean; every field is a String, the numbers included, with no parsing or checks.
 */
package com.torsato.bean;

/**
 * The game's role; the numbers are kept as the game gives them, as decimal strings.
 */
public class RoleInfo {
    /**
     * A serverId of "1" opens the reportGameRoleInfo record in PayTest, followed by the server
     * name "S1" and the role id "r1".
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Unlike the fields above, the VIP level does not appear in the reportGameRoleInfo record that
     * PayTest checks.
     */
    private String vipLevel;
    /**
     * The tests pass a ten-digit decimal string, which appears in the reportGameRoleInfo record
     * just before the level.
     */
    private String roleCreateTime;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
