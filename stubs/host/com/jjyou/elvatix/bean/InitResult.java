// Stand-in for the merge-SDK host's InitResult bean.
package com.jjyou.elvatix.bean;

public class InitResult {
    public int code;
    public String msg;

    public InitResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
