/*
 * Extends ChatUserEntity with three short-named gift fields, all Strings and set through plain
 * setters; the sample below shows example values such as gtp Gift.
 */
package com.brivatix.sqk.model.chat;

public class ChatGiftEntity extends ChatUserEntity {

    /**
     * gtp : Gift
     * gct : 1
     * gnm : Rose
     */

    private String gtp;
    private String gct;
    private String gnm;

    public String getGtp() {
        return gtp;
    }

    public void setGtp(String gtp) {
        this.gtp = gtp;
    }

    public String getGct() {
        return gct;
    }

    public void setGct(String gct) {
        this.gct = gct;
    }

    public String getGnm() {
        return gnm;
    }

    public void setGnm(String gnm) {
        this.gnm = gnm;
    }
}
