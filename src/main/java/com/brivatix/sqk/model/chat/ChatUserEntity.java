package com.brivatix.sqk.model.chat;

/**
 * Sender fields shared by every chat user-data entry; the short names nk and uid must match the
 * transmitted field names.
 */
public class ChatUserEntity {

    /**
     * nk : 发送者昵称
     * logourl : 发送者头像
     * uid : 发送者 ID
     */

    private String nk;
    private String logourl;
    /**
     * Private with a setter only, like logourl, so neither a subclass nor another class can read
     * it back.
     */
    private String uid;

    public String getNk() {
        return nk;
    }

    public void setNk(String nk) {
        this.nk = nk;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
