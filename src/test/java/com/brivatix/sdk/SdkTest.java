/*
 * Exercises the SDK in isolation and against the app's server, using app, field, waitUntil, signIn
 * and createLive from AppHarness. Most tests register listeners that turn every callback into a
 * string in events, so each test checks one ordered list. Reflection reaches private members:
 * mTryCount steers the init retries, stringCallback and completedCallback feed MessageHelper raw
 * socket text and a close without any connection, and mRequest swaps the request layer for a
 * recording proxy.
 */
package com.brivatix.sdk;

import android.os.Looper;

import com.brivatix.sdk.core.EVSdk;
import com.brivatix.sdk.core.bean.SdkInitEntity;
import com.brivatix.sdk.core.net.ApiHelper;
import com.brivatix.sdk.core.net.IRequestHelper;
import com.brivatix.sdk.core.net.MessageHelper;
import com.brivatix.sdk.core.net.MyRequestCallBack;
import com.brivatix.sdk.core.net.OkHttpRequest;
import com.brivatix.sdk.core.net.RequestHelper;
import com.brivatix.sdk.core.net.WebSocketCallback;
import com.brivatix.sdk.message.base.bean.MsgInfoEntity;
import com.brivatix.sdk.message.wrapper.EVMessage;
import com.brivatix.sdk.message.wrapper.MessageCallback;
import com.brivatix.sqk.AppHarness;
import com.brivatix.sqk.MyApplication;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's rules under A11 (init and its retries) and C7 (reply envelopes, chat frames, the chat channel). */
public class SdkTest extends AppHarness {

    /**
     * JUnit builds a fresh instance for each test method, so events starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void failedInitRetriesAndGivesUpPastTheLimit() throws Exception {
        // Registered before init, so the failure of that init reaches this listener.
        EVSdk.setInitListener(new EVSdk.OnSDKInitListener() {
            @Override
            public void onSuccess() {
                events.add("ok");
            }

            @Override
            public void onFailed(int errno, String errmeg) {
                events.add(errno + " " + errmeg);
            }
        });
        // The empty app id leads to the failure asserted below.
        EVSdk sdk = EVSdk.init(app, "", "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", "u1");
        Field tries = field(EVSdk.class, "mTryCount");

        // Running one task at a time stops right after the first failed attempt and before any
        // task it queued; the empty list shows that no result has been reported yet.
        runTasksUntil(() -> tries.getInt(sdk) == 1);
        assertTrue(events.isEmpty());
        // Raising the counter to 5 before the remaining tasks run makes the next failure the one
        // past the limit, so a single failure report and no success are expected.
        tries.setInt(sdk, 5);
        waitUntil(() -> !events.isEmpty());

        assertEquals(Collections.singletonList("-1 缺少appid"), events);
        assertFalse(EVSdk.isInitOK());
        assertNotSame(sdk, EVSdk.init(app, "YOUR_APP_ID", "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", "u1"));
    }

    @Test
    public void replyEnvelopeDecidesTheCallback() {
        com.brivatix.sdk.core.util.FileUtil.checkCacheDir(app);
        OkHttpRequest http = new OkHttpRequest(app);
        MyRequestCallBack<SdkInitEntity> callBack = new MyRequestCallBack<SdkInitEntity>() {
            @Override
            public void onSuccess(String url, SdkInitEntity result) {
                events.add("ok " + result.getTraceid());
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                events.add("failure " + errorMsg);
            }

            @Override
            public void onError(String url, int errorCode, String errorMsg) {
                events.add("error " + errorCode + " " + errorMsg);
            }
        };
        // Four replies, traced to the list checked below. Retval ok parses retinfo and calls
        // onSuccess with traceid t1. A word retval calls onError with -1 and the reterr text. A
        // numeric retval of 403 becomes the error code itself. Text that is not JSON gives -1 and
        // "invalid response". onFailure is never expected.
        http.handleResponse("u", "{\"retval\":\"ok\",\"reterr\":\"\",\"retinfo\":{\"traceid\":\"t1\"}}", callBack, SdkInitEntity.class);
        http.handleResponse("u", "{\"retval\":\"E_PARAM_VALID\",\"reterr\":\"缺少appid\",\"retinfo\":null}", callBack, SdkInitEntity.class);
        http.handleResponse("u", "{\"retval\":\"403\",\"reterr\":\"denied\"}", callBack, SdkInitEntity.class);
        http.handleResponse("u", "<html>busy</html>", callBack, SdkInitEntity.class);
        waitUntil(() -> events.size() == 4);

        assertEquals(Arrays.asList("ok t1", "error -1 缺少appid", "error 403 denied", "error -1 invalid response"), events);
    }

    @Test
    public void framesAreSplitAndJoinedByTheirLengths() throws Exception {
        WebSocket.StringCallback socket = chatFrames();
        // The Java text holds backslash-r backslash-n, replaced here by a real CR LF inside the
        // body, so splitting on CR LF would cut this frame; only the length prefix keeps it whole.
        String crlfBody = "{\"message\":\"a b\\r\\nc\",\"nk\":\"小明\"}".replace("\\r\\n", "\r\n");
        // The prefix counts UTF-8 bytes, not characters: this body is 22 characters but 26 bytes,
        // since each of its two CJK characters takes three bytes.
        String third = frame("0 chat > sendtopic app u3 ch1 msg 4", "{\"message\":\"第三 three\"}");
        // The index of the LF, so the first chunk ends with the header and its CR, and the LF
        // arrives with the next chunk.
        int cr = third.indexOf('\n');

        // One chunk carries two whole frames and the start of a third; the two whole frames are
        // delivered at once and the partial one is held back.
        socket.onStringAvailable(frame("0 chat > sendtopic app u1 ch1 msg 2", crlfBody)
                + frame("0 chat < jointopic 0 OK ch1 null 3", "{\"watching\":1}") + third.substring(0, cr));
        // A sendtopic push reaches onNewMessage with command 5, and a jointopic line with a status
        // reaches onJoinOK with only its body.
        assertEquals(Arrays.asList("push 5 u1 ch1 " + crlfBody, "join {\"watching\":1}"), events);
        socket.onStringAvailable(third.substring(cr, cr + 8));
        // The header and part of the body have arrived, but fewer bytes than the prefix, so
        // nothing new is delivered.
        assertEquals(2, events.size());
        socket.onStringAvailable(third.substring(cr + 8));
        assertEquals("push 5 u3 ch1 {\"message\":\"第三 three\"}", events.get(2));
    }

    @Test
    public void pushesAndRepliesReachTheirCallbacks() throws Exception {
        WebSocket.StringCallback socket = chatFrames();

        // Lines with "<" carry a status after the command, and lines with ">" carry an app and a
        // user. Handshake and history lines reach their own callbacks, and a jointopic push
        // arrives with command 3. Non-zero statuses reach onError with the same command numbers, 5
        // for sendtopic and 3 for jointopic, plus the status code.
        socket.onStringAvailable(frame("0 chat < handshake 0 OK ch1 null 1", "{\"userid\":\"u1\"}"));
        socket.onStringAvailable(frame("0 chat > jointopic app u2 ch1 sys 2", "{\"watching\":2}"));
        socket.onStringAvailable(frame("0 chat < gethistorymsg 0 OK ch1 getmsg 2", "{\"msgs\":[]}"));
        socket.onStringAvailable(frame("0 chat < sendtopic 403 E_OPERATE ch1 msg 3", "{\"reterr\":\"全员禁言中\"}"));
        // A body of length 0 ends the frame at its CR LF; after it, completedCallback is called
        // with no exception, which is expected to produce onClose.
        socket.onStringAvailable(frame("0 chat < jointopic 400 bad_request ch1 null 4", ""));
        ((CompletedCallback) field(MessageHelper.class, "completedCallback").get(MessageHelper.getInstance(app))).onCompleted(null);

        assertEquals(Arrays.asList("handshaked", "push 3 u2 ch1 {\"watching\":2}", "history {\"msgs\":[]}",
                "error 5 403", "error 3 400", "closed"), events);
    }

    @Test
    public void videoCallsSendEachValueUnderItsOwnName() throws Exception {
        List<String> urls = new ArrayList<>();
        // Replaces the private request layer with a dynamic proxy that records the URL-decoded
        // first argument of every call and returns null, so the URLs can be checked without
        // sending anything.
        field(RequestHelper.class, "mRequest").set(RequestHelper.getInstance(app), Proxy.newProxyInstance(
                IRequestHelper.class.getClassLoader(), new Class<?>[]{IRequestHelper.class}, (proxy, method, args) -> {
                    urls.add(URLDecoder.decode((String) args[0], "UTF-8"));
                    return null;
                }));
        ApiHelper api = ApiHelper.getInstance(app);
        // Three calls record three URLs: the first is checked for lid and vid, the other two for
        // proto and support.
        api.bindVideo("L1", "V1", "k", null);
        api.watchLive("V1", 1, 2, null);
        api.watchVod("F1", 1, 2, null);

        assertTrue(urls.get(0), urls.get(0).contains("lid=L1") && urls.get(0).contains("vid=V1"));
        for (String url : urls.subList(1, 3)) {
            assertTrue(url, url.contains("proto=1") && url.contains("support=2"));
        }
    }

    @Test
    public void chatChannelDeliversASentMessage() {
        // Runs against the server: the signed-in user and a newly created live supply uid and vid,
        // and the SDK is initialised for that user before the channel opens.
        String uid = signIn(true, false, false);
        String vid = createLive(new CreateLiveParamsBuilder(app).putTitle("聊天").putStartTime("2030-01-01 10:00").build())
                .getVid();
        MyApplication.Companion.getMyApplication().initEvSDk(uid);
        waitUntil(EVSdk::isInitOK);
        EVMessage channel = new EVMessage(app);
        List<String> received = new ArrayList<>();
        channel.setMessageCallback(new Messages(received));

        channel.connect(vid);
        waitUntil(() -> !received.isEmpty());
        assertEquals("connected", received.get(0));
        // The text mixes a space, CJK and "&"; Messages URL-decodes what arrives, so the assert
        // compares the original text, with userData, uid, vid and the type beside it.
        channel.send(vid, "你好 world&more", "{\"nk\":\"主播\"}", "msg", new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String url, String result) {
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                received.add("send failed " + errorMsg);
            }
        });
        // A send failure is also added to received, so this wait ends either way and the assert
        // shows which outcome occurred.
        waitUntil(() -> received.size() > 1);
        channel.close();

        assertEquals("你好 world&more|{\"nk\":\"主播\"}|" + uid + "|" + vid + "|msg", received.get(1));
    }

    /** The string callback MessageHelper hands to its socket, with a callback recording what it is told. */
    private WebSocket.StringCallback chatFrames() throws Exception {
        MessageHelper helper = MessageHelper.getInstance(app);
        helper.setMessageCallback(new WebSocketCallback() {
            @Override
            public void onConnectError(int errorCode) {
                events.add("connect error " + errorCode);
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onNewMessage(String body, String userid, String topic, int cmd) {
                events.add("push " + cmd + " " + userid + " " + topic + " " + body);
            }

            @Override
            public void onHandshaked() {
                events.add("handshaked");
            }

            @Override
            public void onTopicCreate() {
                events.add("topic created");
            }

            @Override
            public void onJoinOK(String body) {
                events.add("join " + body);
            }

            @Override
            public void onHistoryMessage(String body) {
                events.add("history " + body);
            }

            @Override
            public void onError(int cmd, int code) {
                events.add("error " + cmd + " " + code);
            }

            @Override
            public void onClose() {
                events.add("closed");
            }
        });
        // The helper's own private string callback, called directly so that tests can feed raw
        // socket text without a connection.
        return (WebSocket.StringCallback) field(MessageHelper.class, "stringCallback").get(helper);
    }

    /** Runs the main looper's tasks one at a time, so that none after the one meeting the condition runs. */
    private static void runTasksUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition before each task. While the looper is idle it sleeps so other
        // threads can post work, and it fails after ten seconds rather than hanging.
        while (!condition.call()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
    }

    private static String frame(String header, String body) {
        // For example, frame("H", "{\"watching\":1}") gives "14 H\r\n{\"watching\":1}", since that
        // body is 14 bytes.
        return body.getBytes(StandardCharsets.UTF_8).length + " " + header + "\r\n" + body;
    }

    /** Records what the channel tells its user. */
    private static final class Messages implements MessageCallback {
        /**
         * Only connected, new messages and errors are recorded; the other callbacks ignore their
         * input.
         */
        private final List<String> received;

        Messages(List<String> received) {
            this.received = received;
        }

        @Override
        public void onConnected() {
            received.add("connected");
        }

        @Override
        public void onNewMessage(String message, String userData, String userid, String topic, String type) {
            try {
                received.add(URLDecoder.decode(message, "UTF-8") + "|" + userData + "|" + userid + "|" + topic + "|" + type);
            } catch (java.io.UnsupportedEncodingException e) {
                // decode with a charset name declares a checked exception, and since UTF-8 is
                // always supported it is rethrown unchecked.
                throw new AssertionError(e);
            }
        }

        @Override
        public void onUserJoin(List<String> userIds) {
        }

        @Override
        public void onUserLeave(List<String> userIds) {
        }

        @Override
        public void onHistoryMessage(List<MsgInfoEntity> msgs, int start, int count) {
        }

        @Override
        public void onLikeCount(int likeCount) {
        }

        @Override
        public void onWatchingCount(int watching) {
        }

        @Override
        public void onWatchedCount(int watched) {
        }

        @Override
        public void onError(int code) {
            received.add("error " + code);
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onReconnected() {
        }

        @Override
        public void onReconnectFailed() {
        }

        @Override
        public void onClose() {
        }
    }
}
