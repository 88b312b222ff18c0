package com.brivatix.sdk.core.net;

/**
 * Events of the message server connection. They are called on the websocket's own thread.
 */
public interface WebSocketCallback {

    /**
     * -1001 timeout, -1002 bad URL, -1101 any other connect failure.
     */
    void onConnectError(int errorCode);

    /**
     * Like every event here, this runs on the websocket's thread, so UI work has to be posted to
     * the main thread.
     */
    void onConnected();

    /**
     * A message pushed by the server: its body, sender, topic and command number.
     */
    void onNewMessage(String body, String userid, String topic, int cmd);

    void onHandshaked();

    void onTopicCreate();

    void onJoinOK(String body);

    void onHistoryMessage(String body);

    /**
     * A reply with a non-zero code to the command cmd.
     */
    void onError(int cmd, int code);

    void onClose();
}
