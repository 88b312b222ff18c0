package com.brivatix.stub.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State records of the stand-in for the app's servers. They are plain holders; every read and
 * write happens while the owning {@link StubServer} is locked.
 */
final class Model {

    private Model() {
    }

    static final class Account {
        String uid;
        String phone;
        String salt;
        String passwordHash;
        String nickname;
        String avatar = "";
        String usertype = "1";
        long balanceFen;
        long earningsFen;
        long bonusFen;
        int bonusConcurrency;
        long createdAt;
        boolean auth33;
        boolean auth37;
        boolean auth38;
        long uploadedBytes;
        int livesStarted;
    }

    static final class Session {
        String uid;
        long lastSeen;
    }

    /** A registration step: an image captcha, or the SMS code sent for one phone. */
    static final class RegStep {
        boolean sms;
        String code;
        String phone;
        long createdAt;
    }

    static final class Live {
        String vid;
        String ownerUid;
        String title;
        String cover;
        String address;
        String startTime;
        String endTime;
        String liveShowType;
        String watchLimit;
        long payFen;
        String watchPassword;
        String vstatus = "0";
        String shutupAll = "0";
        String allowVisitorSend = "1";
        long createdAt;
        long startedAt;
        final Channel channel = new Channel();
    }

    /** Chat channel of a live (topic = vid): who watches it, what was said, how many likes. */
    static final class Channel {
        final List<View> views = new ArrayList<>();
        final Map<String, View> open = new LinkedHashMap<>();
        final List<ChatMessage> messages = new ArrayList<>();
        int peak;
        long likes;
        long nextMessageId = 1;
    }

    /** One viewer's stay in a channel. */
    static final class View {
        String userid;
        String device;
        String region;
        boolean vod;
        long joinedAt;
        long leftAt;

        long seconds(long now) {
            return ((leftAt == 0 ? now : leftAt) - joinedAt) / 1000;
        }
    }

    static final class ChatMessage {
        long id;
        String userid;
        String type;
        String message;
        String userdata;
        long time;
    }

    static final class Meeting {
        String meId;
        String meetId;
        String name;
        String cover;
        String userStartTime;
        String ownerUid;
        String status = "0";
        long createdAt;
        final Set<String> members = new HashSet<>();
        final Set<String> visitors = new HashSet<>();
    }

    static final class Visitor {
        String uid;
        String nickname;
        String meetId;
    }

    static final class Upload {
        String name;
        String ownerUid;
        String contentType;
        byte[] bytes;
    }

    static final class Order {
        String orderNo;
        String uid;
        long amountFen;
        long createdAt;
        String prepayId;
        boolean paid;
    }

    static final class Release {
        int versionCode;
        String versionStr;
        String changelog;
        String updateMode;
        byte[] apk;
    }
}
