/*
 * Subclass of ChatUserEntity with no members of its own; it only adds a separate type.
 */
package com.brivatix.sqk.model.chat;

public class ChatBarrageEntity extends ChatUserEntity {
}
