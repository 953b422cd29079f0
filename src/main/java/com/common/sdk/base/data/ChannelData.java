/*
 * A mutable holder for a channel string and a sub-channel string. Each is null until it is set.
 */
package com.common.sdk.base.data;

public class ChannelData {
    private String channel;
    private String subCh;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubCh() {
        return subCh;
    }

    public void setSubCh(String subCh) {
        this.subCh = subCh;
    }
}
