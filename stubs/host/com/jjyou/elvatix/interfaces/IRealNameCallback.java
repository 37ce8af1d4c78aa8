// Stand-in for the merge-SDK host's IRealNameCallback; the plug-in only keeps it.
package com.jjyou.elvatix.interfaces;

public interface IRealNameCallback {
}
