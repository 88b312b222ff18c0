package com.brivatix.sdk.message.base.bean;

/**
 * One stored message of a channel: sender, text, and the sender's user data as JSON text.
 */
public class MsgInfoEntity {
    private String userid;
    private String message;
    private String userdata;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }
}
