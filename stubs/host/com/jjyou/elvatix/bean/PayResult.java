// Stand-in for the merge-SDK host's PayResult bean.
package com.jjyou.elvatix.bean;

public class PayResult {
    public int code;
    public String msg;

    public PayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
