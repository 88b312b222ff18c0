package com.brivatix.sdk.message.wrapper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.brivatix.sdk.core.bean.ChannelInfoEntity;
import com.brivatix.sdk.core.bean.HistoryMsgListEntity;
import com.brivatix.sdk.core.bean.MessageSrvEntity;
import com.brivatix.sdk.core.net.ApiHelper;
import com.brivatix.sdk.core.net.JsonParserUtil;
import com.brivatix.sdk.core.net.MessageHelper;
import com.brivatix.sdk.core.net.MyRequestCallBack;
import com.brivatix.sdk.core.net.WebSocketCallback;
import com.brivatix.sdk.core.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息频道: one chat channel on the message server.
 * <p>
 * connect() joins the user to the channel on the message backend (its counters come back), asks
 * the message scheduler for the message server's address, connects to it, handshakes and joins
 * the channel's topic; onConnected follows the join. Messages are sent and history is read
 * through the message backend. A sent message is the JSON {"message": URL-encoded text,
 * "userdata": user data JSON text, "type": type}, and the server pushes it to the topic in the
 * same form, with the sender as the push's user id.
 * <p>
 * MessageCallback is called on the main thread, and no longer after close().
 */
public class EVMessage implements WebSocketCallback {

    private static final String TAG = EVMessage.class.getSimpleName();

    private static final int CMD_HANDSHAKE = 0;
    private static final int CMD_JOIN_TOPIC = 3;
    private static final int CMD_LEAVE_TOPIC = 4;
    private static final int CMD_SEND_TOPIC = 5;
    private static final int CMD_SEND_USER = 6;

    /**
     * 消息权重, also the priority of the frames sent to the message server
     */
    private static final int MSG_LEVEL = 0;
    /**
     * Sent messages are kept by the backend, so they show up in the history.
     */
    private static final boolean MSG_SAVE = true;
    /**
     * History start that reads the newest messages.
     */
    private static final long HISTORY_START_LATEST = 0;
    /**
     * Error code of a request that failed without a code of its own.
     */
    private static final int ERR_REQUEST_FAILED = -1;

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_USERDATA = "userdata";
    private static final String KEY_TYPE = "type";

    private final Context mContext;
    private final Handler mHandler;
    private final MessageHelper mMessageHelper;
    private MessageCallback mCallback;
    private volatile String mChannel;
    private volatile boolean mClosed;

    public EVMessage(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());
        mMessageHelper = MessageHelper.getInstance(mContext);
    }

    public void setMessageCallback(MessageCallback callback) {
        mCallback = callback;
    }

    public void connect(String channel) {
        mChannel = channel;
        mClosed = false;
        mMessageHelper.setMessageCallback(this);

        ApiHelper.getInstance(mContext).userJoin(channel, new ChannelRequestCallBack<ChannelInfoEntity>() {
            @Override
            public void onSuccess(String url, ChannelInfoEntity result) {
                MessageCallback callback = callback();
                if (callback != null) {
                    callback.onWatchingCount(result.getWatching());
                    callback.onWatchedCount(result.getWatched());
                    callback.onLikeCount(result.getLike());
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Logger.w(TAG, "failed to join channel: " + errorMsg);
                notifyError(ERR_REQUEST_FAILED);
            }
        });

        ApiHelper.getInstance(mContext).loginMessage(new ChannelRequestCallBack<MessageSrvEntity>() {
            @Override
            public void onSuccess(String url, MessageSrvEntity result) {
                if (mClosed) {
                    return;
                }
                if (TextUtils.isEmpty(result.getUrl())) {
                    Logger.e(TAG, "message server address was empty!");
                    notifyError(ERR_REQUEST_FAILED);
                    return;
                }
                mMessageHelper.MsgSrvInit(result.getUrl());
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Logger.e(TAG, "failed to login message server: " + errorMsg);
                notifyError(ERR_REQUEST_FAILED);
            }
        });
    }

    /**
     * 发消息: the text is URL-encoded; the result comes to callBack.
     *
     * @param userData user data of the sender, JSON text
     * @param type     消息类型, e.g. "msg"
     */
    public void send(String channel, String message, String userData, String type, MyRequestCallBack<String> callBack) {
        JSONObject data = new JSONObject();
        try {
            data.put(KEY_MESSAGE, URLEncoder.encode(message, "UTF-8"));
            data.put(KEY_USERDATA, userData);
            data.put(KEY_TYPE, type);
        } catch (JSONException | UnsupportedEncodingException e) {
            callBack.onFailure(null, e.getMessage());
            return;
        }
        ApiHelper.getInstance(mContext).sendMessage(channel, type, MSG_LEVEL, MSG_SAVE, data, callBack);
    }

    /**
     * Reads the newest count messages of the given type; they come to onHistoryMessage.
     */
    public void getLastHistoryMsgs(String channel, int count, String type) {
        ApiHelper.getInstance(mContext).getMsgHistory(channel, type, HISTORY_START_LATEST, count, new ChannelRequestCallBack<HistoryMsgListEntity>() {
            @Override
            public void onSuccess(String url, HistoryMsgListEntity result) {
                deliverHistory(result);
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Logger.w(TAG, "failed to get history: " + errorMsg);
                notifyError(ERR_REQUEST_FAILED);
            }
        });
    }

    /**
     * Leaves the channel's topic and the channel on the message backend.
     */
    public void leaveTopic(String channel) {
        mMessageHelper.sendAsString(channel, "", MSG_LEVEL, CMD_LEAVE_TOPIC);
        ApiHelper.getInstance(mContext).userLeave(channel, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String url, String result) {
                Logger.d(TAG, "left channel");
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Logger.w(TAG, "failed to leave channel: " + errorMsg);
            }
        });
    }

    public void close() {
        mClosed = true;
        mMessageHelper.closeSocket();
    }

    @Override
    public void onConnectError(int errorCode) {
        Logger.e(TAG, "failed to connect message server: " + errorCode);
        notifyError(errorCode);
    }

    @Override
    public void onConnected() {
        // close() came while connecting
        if (mClosed) {
            mMessageHelper.closeSocket();
            return;
        }
        mMessageHelper.sendAsString(mChannel, "", MSG_LEVEL, CMD_HANDSHAKE);
    }

    @Override
    public void onHandshaked() {
        mMessageHelper.sendAsString(mChannel, "", MSG_LEVEL, CMD_JOIN_TOPIC);
    }

    @Override
    public void onTopicCreate() {
        Logger.d(TAG, "topic created");
    }

    @Override
    public void onJoinOK(String body) {
        Logger.d(TAG, "joined topic " + mChannel);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageCallback callback = callback();
                if (callback != null) {
                    callback.onConnected();
                }
            }
        });
    }

    @Override
    public void onHistoryMessage(String body) {
        final HistoryMsgListEntity history;
        try {
            history = new Gson().fromJson(body, HistoryMsgListEntity.class);
        } catch (JsonParseException e) {
            Logger.e(TAG, "failed to parse history: " + e.getMessage());
            return;
        }
        if (history == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverHistory(history);
            }
        });
    }

    @Override
    public void onNewMessage(String body, final String userid, final String topic, int cmd) {
        switch (cmd) {
            case CMD_JOIN_TOPIC:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageCallback callback = callback();
                        if (callback != null) {
                            callback.onUserJoin(Collections.singletonList(userid));
                        }
                    }
                });
                break;
            case CMD_LEAVE_TOPIC:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageCallback callback = callback();
                        if (callback != null) {
                            callback.onUserLeave(Collections.singletonList(userid));
                        }
                    }
                });
                break;
            case CMD_SEND_TOPIC:
            case CMD_SEND_USER:
                deliverMessage(body, userid, topic);
                break;
            default:
                Logger.d(TAG, "push of command " + cmd + " ignored");
                break;
        }
    }

    @Override
    public void onError(int cmd, int code) {
        Logger.e(TAG, "command " + cmd + " failed: " + code);
        notifyError(code);
    }

    @Override
    public void onClose() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageCallback callback = callback();
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    /**
     * Splits a pushed message into its text, user data and type.
     */
    private void deliverMessage(String body, final String userid, final String topic) {
        JSONObject json = JsonParserUtil.getJsonObject(body);
        if (json == null) {
            Logger.w(TAG, "pushed message is not JSON: " + body);
            return;
        }
        final String message = json.optString(KEY_MESSAGE);
        final String userData = json.optString(KEY_USERDATA);
        final String type = json.optString(KEY_TYPE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageCallback callback = callback();
                if (callback != null) {
                    callback.onNewMessage(message, userData, userid, topic, type);
                }
            }
        });
    }

    private void deliverHistory(HistoryMsgListEntity history) {
        MessageCallback callback = callback();
        if (callback != null) {
            callback.onHistoryMessage(history.getMsgs(), history.getStart(), history.getCount());
        }
    }

    /**
     * A request of the channel whose server error, after MyRequestCallBack's log, goes to onError.
     */
    private abstract class ChannelRequestCallBack<T> extends MyRequestCallBack<T> {
        @Override
        public void onError(String url, int errorCode, String errorMsg) {
            super.onError(url, errorCode, errorMsg);
            notifyError(errorCode);
        }
    }

    private void notifyError(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageCallback callback = callback();
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    /**
     * The callback, or null once the channel is closed.
     */
    private MessageCallback callback() {
        return mClosed ? null : mCallback;
    }
}
