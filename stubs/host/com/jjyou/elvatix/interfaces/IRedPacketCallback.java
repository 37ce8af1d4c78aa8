// Stand-in for the merge-SDK host's IRedPacketCallback; the plug-in only keeps it.
package com.jjyou.elvatix.interfaces;

public interface IRedPacketCallback {
}
