/*
 * Holds one payment channel: its numeric id and its display description.
 */
package com.zentemex.sdk.domain;

/**
 * 支付渠道
 */
public class ChannelMessage {
    public int channelId;
    public String channelDes;
}
