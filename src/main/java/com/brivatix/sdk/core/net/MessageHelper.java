/*
 * Connects to a message server over a WebSocket, sends commands framed as a space-separated header
 * line plus a UTF-8 body, and turns incoming text frames back into responses delivered to a
 * WebSocketCallback. MsgSrvInit rewrites the ws/wss scheme to http/https and connects through
 * AndroidAsync's default client. On success it installs the frame and close callbacks and starts a
 * 30-second ping timer. Each received string goes to handleResponse, which prepends any partial
 * message left in mCmdString while mCmdComplete is false, splits the result with splitPayload and
 * parses each header with buildRes. setMessageCallback must be called before MsgSrvInit, because
 * the connect result calls mCallback without a null check.
 */
package com.brivatix.sdk.core.net;

import android.content.Context;

import com.brivatix.sdk.core.bean.ResponseElement;
import com.brivatix.sdk.core.util.Logger;
import com.brivatix.sdk.core.util.Preferences;
import com.brivatix.sdk.core.util.Utils;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created singleton; all connection, ping and reassembly state lives in instance fields
 * shared by the caller's thread, the timer thread and the socket callbacks.
 */
public class MessageHelper {

    private static final String TAG = MessageHelper.class.getSimpleName();
    /**
     * Created by the first getInstance call that passes a non-null context; later contexts are
     * ignored.
     */
    private static MessageHelper mInstance;
    private Context mContext;

    /**
     * Connect timeout in milliseconds, applied to the upgrade request in MsgSrvInit.
     */
    private int mTimeOut;
    /**
     * Sequence number written as the last header field; it is incremented before use, so the first
     * message sent carries 1.
     */
    private int mCmdCount = 0;

    private String mUrl;
    private WebSocket mWebSocket;
    private WebSocketCallback mCallback;
    private Timer mPingTimer;

    private Preferences mPref;

    /**
     * False while mCmdString holds the start of a message whose header or body has not fully
     * arrived.
     */
    private boolean mCmdComplete = true;
    private String mCmdString;

    /**
     * Seconds; startPingTimer multiplies both values by 1000 for Timer.
     */
    private static final int TASK_DELAY = 30;
    private static final int TASK_PERIOD = 30;

    private MessageHelper(Context context) {
        mContext = context;
        mTimeOut = 10000;
        mPref = Preferences.getInstance(mContext);

    }

    /**
     * Returns null if no instance exists yet and context is null.
     */
    public static MessageHelper getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new MessageHelper(context);
        }
        return mInstance;
    }

    public void setMessageCallback(WebSocketCallback callback) {
        mCallback = callback;
    }

    public void MsgSrvInit(String url) {
        String httpUrl = url.replace("ws://", "http://");
        httpUrl = httpUrl.replace("wss://", "https://");

        AsyncHttpGet request = new AsyncHttpGet(httpUrl);
        request.setTimeout(mTimeOut);

        AsyncHttpClient.getDefaultInstance().websocket(request, "websocket",
            new AsyncHttpClient.WebSocketConnectCallback() {
                @Override
                public void onCompleted(final Exception e, WebSocket webSocket) {
                    // Connect failures are mapped to codes: a timeout gives -1001, an
                    // IllegalArgumentException gives -1002 and anything else gives -1101.
                    if (e != null) {
                        e.printStackTrace();
                        int errCode = -1;

                        if (e instanceof TimeoutException) {
                            errCode = -1001;
                        } else if (e instanceof IllegalArgumentException) {
                            errCode = -1002;
                        } else {
                            errCode = -1101;
                        }

                        mCallback.onConnectError(errCode);
                        return;
                    }
                    // The socket is stored before onConnected runs, so a send issued from that
                    // callback finds mWebSocket set.
                    initWebSocket(webSocket);
                    startPingTimer();
                    Logger.d(TAG, "success to connect message server");
                    mCallback.onConnected();
                }
            });
    }

    /**
     * Does nothing when no socket is connected. For example, data "hi", priority 1, cmdNum 5, app
     * id "a", user id "u" and channel "c" with a previous count of 2 send "2 1 chat > sendtopic a
     * u c msg 3\r\nhi".
     */
    public void sendAsString(String channel, String data, int priority, int cmdNum) {
        if (mWebSocket != null) {
            // The counter advances even when the encoding step below returns without sending.
            mCmdCount++;
            String cmd = getCmdName(cmdNum);
            String type = getCmdType(cmdNum);
            String appId = mPref.getString("key_sdk_app_id", "");
            String userId = mPref.getString("key_sdk_user_id", "");

            int length = 0;
            try {
                // The header carries the body length in UTF-8 bytes, not chars, matching how
                // splitPayload slices bytes on receipt; "é" counts as 2.
                length = data.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            String method = "chat >";
            String header =
                length + " " + priority + " " + method + " " + cmd + " " +
                    appId + " " + userId + " " +
                    channel + " " + type + " " + mCmdCount +
                    "\r\n";

            String message = header + data;

            Logger.d(TAG, "SENT: " + message);
            mWebSocket.send(message);
        }
    }

    public void sendPing() {
        // Reading the field once means the null check and the ping use the same reference even if
        // closeSocket clears the field on another thread.
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.ping("ping");
            Logger.d(TAG, "SENT: ping");
        }
    }

    /**
     * Also called from completedCallback when the server closes the socket, so both paths stop
     * pinging and drop the socket reference.
     */
    public void closeSocket() {
        if (mPingTimer != null) {
            mPingTimer.cancel();
            mPingTimer = null;
        }

        if (mWebSocket != null) {
            mWebSocket.close();
            mWebSocket = null;
        }
    }

    private void initWebSocket(WebSocket webSocket) {
        mWebSocket = webSocket;
        mWebSocket.setStringCallback(stringCallback);
        mWebSocket.setDataCallback(dataCallback);
        mWebSocket.setClosedCallback(completedCallback);
    }

    /**
     * The null guard keeps a single timer; the first ping goes out 30 seconds after connecting,
     * then every 30 seconds on the timer's own thread.
     */
    private void startPingTimer() {
        if (mPingTimer == null) {
            mPingTimer = new Timer();
            mPingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPing();
                }
            }, TASK_DELAY * 1000, TASK_PERIOD * 1000);
        }
    }

    /**
     * Inverse of getCmdName for the same 16 names; any other name yields -1.
     */
    private int getCmdNum(String cmdName) {
        int num = -1;
        switch (cmdName) {
            case "handshake":
                num = 0;
                break;
            case "createtopic":
                num = 1;
                break;
            case "deletetopic":
                num = 2;
                break;
            case "jointopic":
                num = 3;
                break;
            case "leavetopic":
                num = 4;
                break;
            case "sendtopic":
                num = 5;
                break;
            case "senduser":
                num = 6;
                break;
            case "setmanager":
                num = 7;
                break;
            case "delmanager":
                num = 8;
                break;
            case "setshutup":
                num = 9;
                break;
            case "delshutup":
                num = 10;
                break;
            case "setkickuser":
                num = 11;
                break;
            case "delkickuser":
                num = 12;
                break;
            case "updatetopicinfo":
                num = 13;
                break;
            case "settopicprivate":
                num = 14;
                break;
            case "gethistorymsg":
                num = 15;
                break;
        }

        return num;
    }

    /**
     * Numbers outside 0 to 15 are sent with the command name "unknown".
     */
    private String getCmdName(int cmdNum) {
        String name = "unknown";
        switch (cmdNum) {
            case 0:
                name = "handshake";
                break;
            case 1:
                name = "createtopic";
                break;
            case 2:
                name = "deletetopic";
                break;
            case 3:
                name = "jointopic";
                break;
            case 4:
                name = "leavetopic";
                break;
            case 5:
                name = "sendtopic";
                break;
            case 6:
                name = "senduser";
                break;
            case 7:
                name = "setmanager";
                break;
            case 8:
                name = "delmanager";
                break;
            case 9:
                name = "setshutup";
                break;
            case 10:
                name = "delshutup";
                break;
            case 11:
                name = "setkickuser";
                break;
            case 12:
                name = "delkickuser";
                break;
            case 13:
                name = "updatetopicinfo";
                break;
            case 14:
                name = "settopicprivate";
                break;
            case 15:
                name = "gethistorymsg";
                break;
        }

        return name;
    }

    /**
     * Commands without a listed type, such as handshake (0), get the literal text "null" in the
     * header.
     */
    private String getCmdType(int cmdNum) {
        String type = "null";
        switch (cmdNum) {
            case 5:
            case 6:
                type = "msg";
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                type = "sys";
                break;

            case 15:
                type = "getmsg";
                break;
            default: break;
        }

        return type;
    }

    /*
    MessageHelper是否完成业务处理函数。
    处理的报文有可能是一个webSocket实体的组合，也有可能是上一个实体的一半，
    这时需要标记实体是否完成，把完成的消息分发给每个Sdk对象的接收函数，
    没完成的存储起来(mCmdString)，等待下一个报文的到来
    */
    private List<ResponseElement> splitPayload(String msg) {
        // Messages are split on UTF-8 byte offsets: the first space ends the body-length field,
        // the first CRLF ends the command line and the next bodyLength bytes form the body.
        List<ResponseElement> elements = new ArrayList<>();

        try {
            byte[] totalBytes = msg.getBytes("utf-8");
            int totalLength = totalBytes.length;

            // Text from the start of the message being parsed to the end of the payload; it is
            // what gets saved if that message turns out to be incomplete.
            String remainBytesString = msg;

            /*
            bodyEndIndex：当前消息body结束的位置，也是下一条消息的起始位置。
            toCmdNameIndex：非0时表示还未读取到body长度。
            */
            int bodyEndIndex = 0;
            // The scan index is kept across messages and reset to the next message's first byte at
            // the bottom of the loop.
            int j = 0;
            while (true) {
                int toCmdNameIndex = 1;
                int bodyLength = 0;
                int length = 0;
                int iCmdLineIndex = 0;
                int cmdLineStart = bodyEndIndex;
                for (; j < totalLength; j++) {
                /*
                第一个判断用于获取body数组的长度，必须先执行，否则传入的数组就不是想要的长度
                */
                    if (totalBytes[j] == ' ' && (toCmdNameIndex != 0)) {
                        length = j - cmdLineStart;
                        byte[] buf = new byte[length];
                        System.arraycopy(totalBytes, cmdLineStart, buf, 0, length);
                        bodyLength = Utils.toInt(buf);
                        toCmdNameIndex = 0;
                    }
                    // The CRLF test needs a following byte, so a frame ending in a lone '\r'
                    // leaves iCmdLineIndex at 0 and is kept as incomplete.
                    if (totalBytes[j] == '\r' && j + 1 < totalLength && totalBytes[j + 1] == '\n') {
                        iCmdLineIndex = j + 2;
                        break;
                    }
                }

                // malformed body length: drop the rest of this payload
                if (bodyLength < 0) {
                    mCmdComplete = true;
                    mCmdString = "";
                    return elements;
                }

                // no complete command line or body yet: keep the rest for the next frame
                if (iCmdLineIndex == 0 || bodyLength > totalLength - iCmdLineIndex) {
                    mCmdComplete = false;
                    mCmdString = remainBytesString;
                    return elements;
                }

                // With "2 0 x\r\nhi" the body spans bytes 7 to 8 and bodyEndIndex is 9, equal to
                // the total length, so the loop ends after one element.
                bodyEndIndex = iCmdLineIndex + bodyLength;
                mCmdComplete = true;
                mCmdString = "";
                int cmdLineLength = iCmdLineIndex - cmdLineStart;
                byte[] cmdLine = new byte[cmdLineLength];
                byte[] cmdBody = new byte[bodyLength];
                System.arraycopy(totalBytes, cmdLineStart, cmdLine, 0, cmdLineLength);
                System.arraycopy(totalBytes, iCmdLineIndex, cmdBody, 0, bodyLength);

                ResponseElement element = new ResponseElement();
                element.setBodyLen(bodyLength);
                element.setCmdLine(new String(cmdLine, "UTF-8"));
                element.setCmdBody(new String(cmdBody, "UTF-8"));
                elements.add(element);

                // The remainder is re-decoded after each message, so a later incomplete message is
                // saved from its own start rather than from the start of the frame.
                if (bodyEndIndex < totalLength) {
                    int remainBytesLength = totalLength - bodyEndIndex;
                    byte[] remainBytes = new byte[remainBytesLength];
                    System.arraycopy(totalBytes, bodyEndIndex, remainBytes, 0, remainBytesLength);
                    remainBytesString= new String(remainBytes, "UTF-8");
                }
                if (bodyEndIndex >= totalLength) {
                    break;
                }
                j = bodyEndIndex;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return elements;
    }

    /**
     * Successful responses with method ">" are pushed messages; other successful responses are
     * routed by command number, and numbers other than 0, 1, 3 and 15 produce no callback.
     * Failures go to onError with the command number and code.
     */
    private void handleResponse(String payload) {

        if (!mCmdComplete) {
            payload = mCmdString + payload;
        }

        List<ResponseElement> elements = splitPayload(payload);

        for (int i = 0; i < elements.size(); i++) {
            MessageResponse res = buildRes(elements.get(i));
            if (mCallback == null) {
                // Returning here also skips every remaining element in this frame.
                return;
            }

            if (res == null) {
                return;
            }

            if (res.isSuccessful()) {
                int cmdNum = res.getCmd();
                if (res.getMethod().equals(">")) {
                    mCallback.onNewMessage(res.getBody(), res.getUserid(), res.getTopic(), cmdNum);
                } else if (cmdNum == 0){
                    mCallback.onHandshaked();
                } else if (cmdNum == 1){
                    mCallback.onTopicCreate();
                } else if (cmdNum == 3){
                    mCallback.onJoinOK(res.getBody());
                } else if (cmdNum == 15){
                    mCallback.onHistoryMessage(res.getBody());
                }
            } else {
                mCallback.onError(res.getCmd(), res.getCode());
            }
        }
    }

    /*
     * handleChinese, parsePayload and buildResponse
     * 以上3个函数是处理报文的接口，先对非Latin-1字符加标识符(&#或者`)，
     * 再判断是否是一条完整的消息。
     */
    private String handleChinese(String payload) {
        // Example: "aΩ" becomes "aΩ`", since only chars whose code point is above 255 get a
        // marker, and which marker is chosen depends on the range test below.
        String afterDeal = "";
        for(int i = 0; i < payload.length(); i++){
            char c = payload.charAt(i);
            afterDeal = afterDeal + c;
            //判断是否中文字符
            int codePoint = Character.codePointAt(payload, i);
            if(!(codePoint >= 0 && codePoint <= 255)) {
                //是中文
                if(codePoint >= 19968 && codePoint <= 40869) {
                    afterDeal = afterDeal  + "&#";
                } else {
                    afterDeal = afterDeal  + '`';
                }
            }
        }

        return afterDeal;
    }

    /**
     * The number of CRLFs is the most messages the loop will try to cut; without any CRLF the
     * whole text is kept as an incomplete message.
     */
    private List<String> parsePayload(String payload) {
        List<String> msgs = new ArrayList<>();
        payload = handleChinese(payload);

        Pattern pattern = Pattern.compile("\r\n");
        Matcher matcher = pattern.matcher(payload);
        int count = 0;
        while (matcher.find()) {
            count++;
        }

        if (count == 0) {
            mCmdComplete = false;
            mCmdString = payload;
            return msgs;
        }
        for (int i = 0; i < count; i++) {
            int endIndex = payload.indexOf("\r\n");
            int spaceIndex = payload.indexOf(" ");
            if (spaceIndex == -1) {
                continue;
            }
            // A first field that is not an integer throws NumberFormatException out of this
            // method.
            int bodyLength = Integer.valueOf(payload.substring(0, spaceIndex).trim());
            // Total length is the header up to and including CRLF plus the body, measured in chars
            // of the marked-up text.
            int msgTotalLength =  endIndex + 2 + bodyLength;

            if (payload.length() == msgTotalLength) {
                mCmdComplete = true;
                mCmdString = "";
                msgs.add(payload);
                break;
            } else if (payload.length() < msgTotalLength) {
                mCmdComplete = false;
                mCmdString = payload;
                break;
            } else {
                msgs.add(payload.substring(0, msgTotalLength));
                payload = payload.substring(msgTotalLength);
            }
        }

        return msgs;
    }

    /**
     * Header fields are length, priority, channel, method, command name, then appid and userid for
     * ">" or code and message otherwise. For example "2 0 chat > sendtopic a u c msg 3" has 10
     * fields, so topic is "c", type "msg" and count "3"; 8 fields set only count, and fewer than 7
     * set only the body.
     */
    private MessageResponse buildRes(ResponseElement element) {
        String cmdLine = element.getCmdLine();
        String cmdBody = element.getCmdBody();
        MessageResponse.Builder builder = new MessageResponse.Builder();

        // The trailing CRLF is whitespace, and String.split drops the trailing empty string it
        // would leave.
        String[] split = cmdLine.split("\\s+");
        //split[3] is the method: ">" carries appid and userid, otherwise there are code and msg
        int count = split.length;
        if (count >= 7) {
            builder.length(Integer.valueOf(split[0])).priority(Integer.valueOf(split[1])).channel(split[2]).method(split[3])
                    .cmd(getCmdNum(split[4]));
            if (split[3].equals(">")) {
                builder.appid(split[5]).userid(split[6]);
            } else {
                builder.code(Integer.valueOf(split[5])).message(split[6]);
            }
            if (count > 8) {
                if (count == 10) {
                    builder.topic(split[7]).type(split[8]).count(split[9]);
                } else if (count == 9) {
                    builder.topic(split[7]).type(split[8]);
                }
            } else {
                if (count == 8) {
                    builder.count(split[7]);
                }
            }
        }
        builder.body(cmdBody);
        return builder.build();
    }

    /**
     * Parses one whole message string with the same field rules as buildRes, removing the markers
     * added by handleChinese from the body; returns null when there is no space to end the length
     * field.
     */
    private MessageResponse buildResponse(String response) {
        MessageResponse res = null;
        int spaceIndex = response.indexOf(" ");

        if (spaceIndex != -1) {
            //body长度
            int bodyLength = Integer.valueOf(response.substring(0, spaceIndex).trim());
            MessageResponse.Builder builder = new MessageResponse.Builder();

            String cmd = response;
            String cmdBody = "";

            if (bodyLength > 0) {
                String splitRegex = "\r\n";
                String[] onePackage = response.split(splitRegex);
                // The body is used only when the text splits into exactly two parts on CRLF;
                // otherwise the whole string is parsed as the header and the body stays empty.
                if (onePackage.length == 2) {
                    cmd = onePackage[0];
                    cmdBody = onePackage[1];
                    cmdBody = cmdBody.replaceAll("&#", "");
                    cmdBody = cmdBody.replaceAll("`", "");
                }
            }

            String[] split = cmd.split("\\s+");
            int count = split.length;
            if (count >= 7) {
                builder.length(Integer.valueOf(split[0])).priority(Integer.valueOf(split[1])).channel(split[2]).method(split[3])
                        .cmd(getCmdNum(split[4]));
                if (split[3].equals(">")) {
                    builder.appid(split[5]).userid(split[6]);
                } else {
                    builder.code(Integer.valueOf(split[5])).message(split[6]);
                }

                if (count > 8) {
                    if (count == 10) {
                        builder.topic(split[7]).type(split[8]).count(split[9]);
                    } else if (count == 9) {
                        builder.topic(split[7]).type(split[8]);
                    }
                } else {
                    if (count == 8) {
                        builder.count(split[7]);
                    }
                }
            }
            builder.body(cmdBody);
            res = builder.build();
        }

        return res;
    }

    /**
     * Binary frames are only logged; recycling hands the buffers back to the library's pool.
     */
    private DataCallback dataCallback = new DataCallback() {
        @Override
        public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList bufferList) {
            Logger.d(TAG, "websocket server response bytes");
            bufferList.recycle();
        }
    };

    private CompletedCallback completedCallback = new CompletedCallback() {
        @Override
        public void onCompleted(Exception ex) {
            // A clean close (no exception) also stops the ping timer and reaches onClose.
            if (ex != null) {
                Logger.e(TAG, "websocket closed, err: " + ex.getMessage());
            }
            closeSocket();
            if (mCallback != null) {
                mCallback.onClose();
            }
        }
    };

    /**
     * Each text frame may hold several messages or part of one; handleResponse sorts that out
     * using the saved reassembly state.
     */
    private WebSocket.StringCallback stringCallback = new WebSocket.StringCallback() {
        @Override
        public void onStringAvailable(String s) {
            Logger.d(TAG, "RECV: " + s);
            handleResponse(s);
        }
    };
}
