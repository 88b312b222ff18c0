package com.brivatix.sqk.model.chat;

/**
 * User data of a chat comment: the sender fields plus the user being replied to.
 */
public class ChatCommentEntity extends ChatUserEntity {

    /**
     * rnk : 被回复者昵称
     * rnm : 被回复者 ID
     */

    private String rnk;
    /**
     * Both stay null when the payload lacks these keys; the sender fields come from
     * ChatUserEntity.
     */
    private String rnm;

    public String getRnk() {
        return rnk;
    }

    public void setRnk(String rnk) {
        this.rnk = rnk;
    }

    public String getRnm() {
        return rnm;
    }

    public void setRnm(String rnm) {
        this.rnm = rnm;
    }
}
