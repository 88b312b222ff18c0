/*
 * Holds one chat comment as plain mutable fields, each with a getter and setter. Nothing is
 * checked or derived, so any field stays null until a caller sets it. Implementing IComment lets
 * comments share the chat list with gift announcements.
 */
package com.brivatix.sqk.model.chat;

/**
 * One chat comment as shown in the chat list; name identifies the sender.
 */
public class ChatComment implements IComment {

    private String name;
    private String nickname;
    /**
     * Nickname and id of the user being replied to, paired like nickname and name for the sender.
     */
    private String reply_nickname;
    private String reply_name;
    private String logourl;
    private String content;
    /**
     * True when the sender is the current user, who is shown with the administrator icon.
     */
    private boolean manager;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReply_nickname() {
        return reply_nickname;
    }

    public void setReply_nickname(String reply_nickname) {
        this.reply_nickname = reply_nickname;
    }

    public String getReply_name() {
        return reply_name;
    }

    public void setReply_name(String reply_name) {
        this.reply_name = reply_name;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns false until setManager(true) is called, since a boolean field starts as false.
     */
    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }
}
