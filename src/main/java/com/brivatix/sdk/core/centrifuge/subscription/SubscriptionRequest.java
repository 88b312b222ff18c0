/*
 * Holds what a subscription needs: a channel name, an optional channel token and an info string,
 * each set by constructor or setter and read back by getters. The one-argument constructor leaves
 * the token null.
 */
package com.brivatix.sdk.core.centrifuge.subscription;

public class SubscriptionRequest {
    private String channel;
    private String channelToken;
    /**
     * Starts as an empty string, so info is never null unless the three-argument constructor or
     * setInfo is given null.
     */
    private String info = "";

    public SubscriptionRequest(String channel) {
        this.channel = channel;
    }

    public SubscriptionRequest(String channel, String channelToken) {
        this.channel = channel;
        this.channelToken = channelToken;
    }

    public SubscriptionRequest(String channel, String channelToken, String info) {
        this.channel = channel;
        this.channelToken = channelToken;
        this.info = info;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
