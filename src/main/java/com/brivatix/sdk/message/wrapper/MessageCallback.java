package com.brivatix.sdk.message.wrapper;

import com.brivatix.sdk.message.base.bean.MsgInfoEntity;

import java.util.List;

/**
 * Events of an EVMessage channel, delivered on the main thread.
 */
public interface MessageCallback {

    /**
     * The channel has been joined; messages of it arrive from now on.
     */
    void onConnected();

    /**
     * A message of the channel: its text, the sender's user data (JSON text), the sender, the
     * channel and the message type given when it was sent.
     */
    void onNewMessage(String message, String userData, String userid, String topic, String type);

    void onUserJoin(List<String> userIds);

    void onUserLeave(List<String> userIds);

    void onHistoryMessage(List<MsgInfoEntity> msgs, int start, int count);

    void onLikeCount(int likeCount);

    void onWatchingCount(int watching);

    void onWatchedCount(int watched);

    void onError(int code);

    void onReconnecting();

    void onReconnected();

    void onReconnectFailed();

    void onClose();
}
