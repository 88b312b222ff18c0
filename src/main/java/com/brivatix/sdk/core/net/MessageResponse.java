package com.brivatix.sdk.core.net;

/**
 * One message read from the message server. Pushed messages (method ">") carry appid and
 * userid; replies to a command carry a code and a message instead, where code 0 is success.
 */
public class MessageResponse {

    private final int length;
    private final int priority;
    private final String channel;
    private final String method;
    private final int cmd;
    private final String appid;
    private final String userid;
    private final int code;
    private final String message;
    private final String topic;
    private final String type;
    private final String count;
    private final String body;

    /**
     * Field values are copied out of the builder, so later builder calls do not change a response
     * already built.
     */
    private MessageResponse(Builder builder) {
        length = builder.length;
        priority = builder.priority;
        channel = builder.channel;
        method = builder.method;
        cmd = builder.cmd;
        appid = builder.appid;
        userid = builder.userid;
        code = builder.code;
        message = builder.message;
        topic = builder.topic;
        type = builder.type;
        count = builder.count;
        body = builder.body;
    }

    /**
     * A pushed message has no code, so it counts as successful.
     */
    public boolean isSuccessful() {
        // Because code defaults to 0, a reply whose code was never set also counts as successful.
        return code == 0;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * ">" marks a pushed message; any other method is a reply to a command.
     */
    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public String getUserid() {
        return userid;
    }

    public String getTopic() {
        return topic;
    }

    public int getCode() {
        return code;
    }

    /**
     * Every setter is optional. An unset String stays null and an unset int stays 0, which for
     * code means success.
     */
    public static class Builder {
        private int length;
        private int priority;
        private String channel;
        private String method;
        private int cmd;
        private String appid;
        private String userid;
        private int code;
        private String message;
        private String topic;
        private String type;
        private String count;
        private String body;

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder cmd(int cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder userid(String userid) {
            this.userid = userid;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder count(String count) {
            this.count = count;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Each call gives a new response. A reused builder carries over everything set on it
         * before.
         */
        public MessageResponse build() {
            return new MessageResponse(this);
        }
    }
}
