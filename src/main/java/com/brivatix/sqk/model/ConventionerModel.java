/*
 * Holds one participant: numeric id, whether it is the local user, optional user info and audio
 * and video flags. The constructors differ only in how many fields they fill, and any left out
 * stay null or false.
 */
package com.brivatix.sqk.model;

import com.brivatix.sqk.network.bean.UserInfo;

public class ConventionerModel {
    public int uid;
    public boolean isSelf;
    public UserInfo mUserInfo;
    public boolean hasVoice = false;
    public boolean hasVideo = false;

    public ConventionerModel(int uid, boolean isSelf) {
        this.uid = uid;
        this.isSelf = isSelf;
    }

    public ConventionerModel(int uid, boolean isSelf, UserInfo userInfo) {
        this.uid = uid;
        this.isSelf = isSelf;
        this.mUserInfo = userInfo;
    }

    /**
     * Only this constructor sets hasVideo; hasVoice always starts false and can only be changed
     * through its public field.
     */
    public ConventionerModel(int uid, boolean isSelf, UserInfo userInfo, boolean hasVideo) {
        this.uid = uid;
        this.isSelf = isSelf;
        this.mUserInfo = userInfo;
        this.hasVideo = hasVideo;
    }

    @Override
    public String toString() {
        // Null-safe: prints null for the nickname when no user info is attached.
        return "ConventionerModel{" +
                "uid=" + uid +
                ", isSelf=" + isSelf +
                ", meetingUserInfo=" + mUserInfo +
                ", hasVoice=" + hasVoice +
                ", hasVideo=" + hasVideo +
                "    nickName==" + (mUserInfo == null ? null : mUserInfo.getNickname()) +
                '}';
    }
}
