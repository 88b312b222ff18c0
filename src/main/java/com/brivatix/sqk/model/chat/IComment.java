package com.brivatix.sqk.model.chat;

/**
 * 聊天相关
 */
public interface IComment {
}
