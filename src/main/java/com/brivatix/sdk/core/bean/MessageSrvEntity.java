package com.brivatix.sdk.core.bean;

/**
 * Reply of the message scheduler's login: the ws:// or wss:// address of the message server.
 */
public class MessageSrvEntity {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
