package com.brivatix.sqk.model.chat;

import com.brivatix.sqk.model.gift.GiftEntity;

/**
 * The JSON user data sent with a chat message: "exct" for a comment, "exgf" for a gift.
 */
public class ChatStatusEntity {

    /**
     * Either field is null when its key is absent from the payload.
     */
    private ChatCommentEntity exct;
    private ChatGiftEntity exgf;

    public ChatCommentEntity getExct() {
        return exct;
    }

    public void setExct(ChatCommentEntity exct) {
        this.exct = exct;
    }

    public ChatGiftEntity getExgf() {
        return exgf;
    }

    /**
     * @param uid the receiving user's id; the announcement reads the same for every receiver, so
     *            it is not consulted
     * @return the gift announcement built from exgf, or null when there is no gift
     */
    public GiftEntity getGiftEntity(String uid) {
        if (exgf == null) {
            return null;
        }
        // Only the sender's nickname and the count are copied, with the count kept as the string
        // sent.
        GiftEntity giftEntity = new GiftEntity();
        giftEntity.setNickname(exgf.getNk());
        giftEntity.setGiftCount(exgf.getGct());
        return giftEntity;
    }
}
