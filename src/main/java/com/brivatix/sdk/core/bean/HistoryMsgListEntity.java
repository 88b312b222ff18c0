package com.brivatix.sdk.core.bean;

import com.brivatix.sdk.message.base.bean.MsgInfoEntity;

import java.util.List;

/**
 * Reply of the message backend's history request: the messages, and the start and count they
 * were read with.
 */
public class HistoryMsgListEntity {
    private List<MsgInfoEntity> msgs;
    /**
     * start and count repeat the paging the history was read with. They are set apart from msgs,
     * so they need not equal msgs.size().
     */
    private int start;
    private int count;

    public List<MsgInfoEntity> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgInfoEntity> msgs) {
        this.msgs = msgs;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
