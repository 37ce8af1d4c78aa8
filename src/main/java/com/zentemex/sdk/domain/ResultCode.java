/*
 * ApiClient calls return this; callers check code before parsing data as JSON.
 */
package com.zentemex.sdk.domain;

/**
 * 服务器返回结果: code 1 为成功, data 为返回的数据文本
 */
public class ResultCode {
    public int code;
    public String msg;
    public String data;
}
