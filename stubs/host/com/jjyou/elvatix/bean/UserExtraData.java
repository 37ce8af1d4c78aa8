// Stand-in for the merge-SDK host's role report, filled by the game.
package com.jjyou.elvatix.bean;

public class UserExtraData {
    public int dataType;
    public String roleID;
    public String roleName;
    public String roleLevel;
    public String serverID;
    public String serverName;

    public int getDataType() { return dataType; }
    public String getRoleID() { return roleID; }
    public String getRoleName() { return roleName; }
    public String getRoleLevel() { return roleLevel; }
    public String getServerID() { return serverID; }
    public String getServerName() { return serverName; }
}
