/*
 * Contract between chat UI code and a chat backend: the UI drives init, sending, destroy and
 * comment fetching, and receives parsed events through the nested ChatCallback. The int constants
 * name live states: 1 living, 2 sharing, 0 stopped.
 */
package com.brivatix.sqk.chat;

import com.brivatix.sqk.model.chat.ChatComment;
import com.brivatix.sqk.model.chat.ChatVideoInfo;
import com.brivatix.sqk.model.chat.SystemMessageEntity;
import com.brivatix.sqk.model.gift.GiftEntity;

import java.util.List;

public interface IChatHelper {
    int LIVING = 1;
    int STATE_STATUS_SHARING = 2;
    int LIVE_STOP = 0;

    void chatServerInit();

    void chatSendComment(ChatComment comment);

    void chatServerDestroy();

    void chatGetComments(long timestamp);

    /**
     * ChatHelper calls the comment, history, viewer-count, gift and system-message methods.
     */
    interface ChatCallback {
        void onInfoUpdate(ChatVideoInfo info);

        void onStatusUpdate(int status);

        void onNewComment(ChatComment comment);

        void onHistoryMessage(List<ChatComment> list);

        void onConnectError(String error);

        void onWatchingCount(int watching);

        void onWatchedCount(int watched);

        void onNewGift(GiftEntity gift);

        void onSystemMessage(SystemMessageEntity msg);
    }
}
