package com.brivatix.sqk.model.gift;

import com.brivatix.sqk.model.chat.IComment;

/**
 * A gift announcement in the chat list, built from the gift user data of a chat message.
 */
public class GiftEntity implements IComment {

    /**
     * The sender's nickname, taken from the nk field of the gift data.
     */
    private String nickname;
    /**
     * Gift value in cents as sent, e.g. "250"; the chat list shows it divided by 100.
     */
    private String giftCount;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }
}
