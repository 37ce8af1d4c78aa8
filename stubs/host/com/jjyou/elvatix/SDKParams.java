// Stand-in for the merge-SDK host's parameter bag; the plug-in only keeps it.
package com.jjyou.elvatix;

public class SDKParams {
}
