package com.torsato.channel.ysdk;

import com.torsato.bean.RoleInfo;

/**
 * Keeps the current role: submitRoleInfo sets it, a pay updates it, and its fields are what the
 * channel reports to YSDK.
 */
public class RoleInfoUtil {
	private static RoleInfo roleInfo;

	public static RoleInfo getRoleInfo() {
		return roleInfo;
	}

	public static void setRoleInfo(RoleInfo info) {
		roleInfo = info;
	}

	public static String getServerId() {
		return roleInfo.getServerId();
	}

	public static String getServerName() {
		return roleInfo.getServerName();
	}

	public static String getRoleId() {
		return roleInfo.getRoleId();
	}

	public static String getRoleName() {
		return roleInfo.getRoleName();
	}

	public static String getRoleLevel() {
		return roleInfo.getRoleLevel();
	}
}
