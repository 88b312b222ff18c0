/*
 * Both fields start null, and the setters store the given references without copying them.
 */
package com.brivatix.sqk.model.chat;

/**
     * Chat message: "context" holds the text, "userdata" the sender's info.
     */
    public class ChatContentEntity {

        private String context;
        /**
         * Sender details use ChatStatusEntity, not ChatUserEntity.
         */
        private ChatStatusEntity userdata;

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public ChatStatusEntity getUserdata() {
            return userdata;
        }

        public void setUserdata(ChatStatusEntity userdata) {
            this.userdata = userdata;
        }
    }
