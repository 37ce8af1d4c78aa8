// Stand-in for the merge-SDK host's role bean; the plug-in takes it and reads nothing.
package com.jjyou.elvatix.bean;

public class RoleData {
}
