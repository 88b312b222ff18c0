package com.brivatix.sqk.model.chat;

/**
 * Video information pushed over the chat channel; no field of it is read yet.
 */
public class ChatVideoInfo {
}
