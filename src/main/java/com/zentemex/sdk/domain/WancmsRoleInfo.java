/*
 * Role that setRoleDate saves in WancmsSDKAppService.roleInfo and then reports to the server.
 */
package com.zentemex.sdk.domain;

import org.json.JSONObject;

/**
 * 游戏上报的角色
 */
public class WancmsRoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public JSONObject extraData;
}
