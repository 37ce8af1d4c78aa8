// Stand-in for the merge-SDK host's IUserExtraCallback; the plug-in only keeps it.
package com.jjyou.elvatix.interfaces;

public interface IUserExtraCallback {
}
