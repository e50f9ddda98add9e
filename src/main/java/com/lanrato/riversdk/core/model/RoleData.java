/*
 * Holds a game role's identifying and progress values, all as strings. The shorter constructors
 * set every field they don't take to "", so those getters return empty text rather than null.
 * Values passed in are stored as given, including null. Setters replace single fields. isNull
 * checks only server id, role id and role name.
 */
package com.lanrato.riversdk.core.model;

public class RoleData {

	private String serverId, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel;

	public RoleData() {
		serverId = "";
		roleId = "";
		roleName = "";
		roleLevel = "";
		vipLevel = "";
		diamonds = "";
		castleLevel = "";
	}

	/**
	 * The imId argument is stored as the role id and name as the role name. Level, VIP level,
	 * diamonds and castle level start as "".
	 */
	public RoleData(String serverId, String imId, String name){
		roleLevel = "";
		vipLevel = "";
		diamonds = "";
		castleLevel = "";
		this.serverId = serverId;
		roleId = imId;
		roleName = name;

	}

	public RoleData(String serverId, String imId, String name, String roleLevel){
		vipLevel = "";
		diamonds = "";
		castleLevel = "";
		this.serverId = serverId;
		roleId = imId;
		roleName = name;
		this.roleLevel = roleLevel;

	}

	public RoleData(String serverId, String roleId, String roleName,String roleLevel, String vipLevel, String diamonds,String castleLevel){
		this.serverId = serverId;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.vipLevel = vipLevel;
		this.diamonds = diamonds;
		this.castleLevel = castleLevel;
	}

	public String getCastleLevel() {
		return castleLevel;
	}

	public  String getDiamonds() {
		return diamonds;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	/**
	 * Reports true when any of serverId, roleId or roleName is null. Empty strings count as
	 * present, and the other four fields are not checked.
	 */
	public boolean isNull() {
		if (serverId == null || roleId == null || roleName == null) {
			return true;
		}
		return false;
	}

	public void setCastleLevel(String castleLevel) {
		this.castleLevel = castleLevel;
	}

	public void setDiamonds(String diamonds) {
		this.diamonds = diamonds;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	@Override
	public String toString() {
		return "RoleData{" +
				"serverId='" + serverId + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", vipLevel='" + vipLevel + '\'' +
				", diamonds='" + diamonds + '\'' +
				", castleLevel='" + castleLevel + '\'' +
				'}';
	}
}
