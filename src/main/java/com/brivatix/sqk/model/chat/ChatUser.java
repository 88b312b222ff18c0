package com.brivatix.sqk.model.chat;

import com.brivatix.sqk.model.BaseModel;

/**
 * 弹幕用户信息model
 */
public class ChatUser extends BaseModel {
}
