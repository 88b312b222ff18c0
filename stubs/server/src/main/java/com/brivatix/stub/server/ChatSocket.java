package com.brivatix.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Chat socket of the stand-in for the app's servers, on its own loopback port. A client connects
 * to the URL handed out by the message scheduler (/login/user) and speaks the SDK's text frames:
 * "len priority chat > cmd appid userid channel type seq\r\n" + body. Replies use the method "<"
 * with a numeric code (0 = success) and a message token in place of appid and userid; pushes
 * use ">" with the sender's appid and userid and the channel's current viewer count last.
 */
final class ChatSocket extends WebSocketServer {

    private final StubServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    /** The user a socket was opened for, and the channels (topics) it joined. */
    private static final class Peer {
        final String userid;
        final String device;
        final Set<String> topics = new HashSet<>();

        Peer(String userid, String device) {
            this.userid = userid;
            this.device = device;
        }
    }

    ChatSocket(StubServer server) {
        super(new InetSocketAddress("127.0.0.1", 0), Collections.<Draft>singletonList(new Draft_6455(
                Collections.<IExtension>emptyList(), Arrays.<IProtocol>asList(new Protocol("websocket"), new Protocol("")))));
        this.server = server;
        setReuseAddr(true);
    }

    /** Starts listening and returns the port. */
    int open() throws IOException {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure != null || started.getCount() > 0) {
            throw new IOException("chat socket did not start", failure);
        }
        return getPort();
    }

    int port() {
        return getPort();
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor().split("\\?")[0];
        String user = null;
        if (path.startsWith("/chat/")) {
            synchronized (server) {
                user = server.chatUser(path.substring(6));
            }
        }
        if (user == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "invalid token");
            return;
        }
        conn.setAttachment(new Peer(user, handshake.getFieldValue("User-Agent")));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer peer = conn.getAttachment();
        if (peer == null) {
            return;
        }
        synchronized (server) {
            for (String topic : peer.topics) {
                try {
                    server.leaveChannel(topic, "", peer.userid);
                } catch (ApiError e) {
                    // the live was deleted meanwhile; nothing to leave
                }
            }
            peer.topics.clear();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    /** One text frame may carry several messages; each header gives its body length in UTF-8 bytes. */
    @Override
    public void onMessage(WebSocket conn, String text) {
        Peer peer = conn.getAttachment();
        if (peer == null) {
            return;
        }
        byte[] all = text.getBytes(StandardCharsets.UTF_8);
        int pos = 0;
        while (pos < all.length) {
            int eol = Params.indexOf(all, new byte[]{'\r', '\n'}, pos);
            if (eol < 0) {
                return;
            }
            String[] t = new String(all, pos, eol - pos, StandardCharsets.UTF_8).split(" ", -1);
            int len;
            try {
                len = Integer.parseInt(t[0]);
            } catch (NumberFormatException e) {
                return;
            }
            if (len < 0 || eol + 2 + len > all.length) {
                return;
            }
            handle(conn, peer, t, new String(all, eol + 2, len, StandardCharsets.UTF_8));
            pos = eol + 2 + len;
        }
    }

    private void handle(WebSocket conn, Peer peer, String[] t, String body) {
        if (t.length < 10) {
            reply(conn, "0", t.length > 4 ? t[4] : "unknown", 400, "bad_header", "null", "null", "0", "");
            return;
        }
        String priority = t[1];
        String cmd = t[4];
        String appid = t[5];
        String channel = t[7];
        String type = t[8];
        String seq = t[9];
        String region = conn.getRemoteSocketAddress().getAddress().getHostAddress();
        synchronized (server) {
            try {
                Map<String, Object> result;
                switch (cmd) {
                    case "handshake":
                        result = StubServer.map("userid", peer.userid);
                        break;
                    case "jointopic":
                        result = server.joinChannel(channel, appid, peer.userid, peer.device == null ? "" : peer.device, region);
                        peer.topics.add(channel);
                        break;
                    case "leavetopic":
                        peer.topics.remove(channel);
                        result = server.leaveChannel(channel, appid, peer.userid);
                        break;
                    case "sendtopic":
                        result = server.message(channel, appid, peer.userid, type, number(priority), true, json(body));
                        break;
                    case "gethistorymsg":
                        JsonObject q = json(body);
                        result = server.history(channel, q.has("type") ? q.get("type").getAsString() : "",
                                q.has("start") ? q.get("start").getAsLong() : 0, q.has("count") ? q.get("count").getAsInt() : 10);
                        break;
                    default:
                        reply(conn, priority, cmd, 501, "unsupported", channel, type, seq, "");
                        return;
                }
                reply(conn, priority, cmd, 0, "OK", channel, type, seq, StubServer.GSON.toJson(result));
            } catch (ApiError e) {
                reply(conn, priority, cmd, 403, e.code, channel, type, seq,
                        StubServer.GSON.toJson(StubServer.map("reterr", e.getMessage())));
            } catch (RuntimeException e) {
                reply(conn, priority, cmd, 400, "bad_request", channel, type, seq, "");
            }
        }
    }

    /** A body that is not a JSON object is taken as the plain message text. */
    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            if (!body.isEmpty()) {
                o.addProperty("message", body);
            }
            return o;
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void reply(WebSocket conn, String priority, String cmd, int code, String message,
                              String channel, String type, String seq, String body) {
        conn.send(frame(tok(priority) + " chat < " + tok(cmd) + " " + code + " " + tok(message) + " "
                + tok(channel) + " " + tok(type) + " " + tok(seq), body));
    }

    /** Sends a push to every socket that joined the channel. Call with the server locked. */
    void push(String channel, String cmd, String appid, String userid, String type, int level, int count, String body) {
        String frame = frame(level + " chat > " + cmd + " " + tok(appid) + " " + tok(userid) + " " + tok(channel)
                + " " + tok(type) + " " + count, body);
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.topics.contains(channel) && conn.isOpen()) {
                conn.send(frame);
            }
        }
    }

    private static String frame(String header, String body) {
        return body.getBytes(StandardCharsets.UTF_8).length + " " + header + "\r\n" + body;
    }

    /** Header tokens are split on whitespace by the client, so none may be empty or hold spaces. */
    private static String tok(String s) {
        return s == null || s.trim().isEmpty() ? "null" : s.trim().replaceAll("\\s+", "_");
    }
}
