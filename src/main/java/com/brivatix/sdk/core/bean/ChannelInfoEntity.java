package com.brivatix.sdk.core.bean;

/**
 * Reply of the message backend's user join: the channel's counters at the time of joining.
 */
public class ChannelInfoEntity {
    /**
     * 当前观看人数
     */
    private int watching;
    /**
     * 累计观看人数
     */
    private int watched;
    /**
     * 点赞数
     */
    private int like;

    /**
     * These counters are a snapshot from the join reply. Nothing in this class refreshes them
     * afterwards.
     */
    public int getWatching() {
        return watching;
    }

    public void setWatching(int watching) {
        this.watching = watching;
    }

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
