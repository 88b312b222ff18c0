package com.brivatix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's servers on one loopback HTTP port: the client API (client/v1, client/v2),
 * the SDK hosts (manager, message scheduler and message backend, log sink) and the update host.
 * The chat websocket runs on a second loopback port ({@link ChatSocket}). All replies are computed
 * from the state kept here, guarded by this object's lock.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final int PAGE_SIZE = 10;
    private static final long SESSION_TTL = 30L * 24 * 3600 * 1000;
    private static final long REG_STEP_TTL = 10L * 60 * 1000;
    /** Policy for new accounts: registration gift in fen and concurrency, billing period. */
    private static final long REGISTER_GIFT_FEN = 1000;
    private static final int REGISTER_GIFT_CONCURRENCY = 10;
    private static final long VALIDITY_DAYS = 365;
    /** Price of one minute of watching, in fen; sets left_watch_time from the balance. */
    private static final long FEN_PER_WATCH_MINUTE = 1;
    private static final String APP_BUNDLE = "com.brivatix.sqk";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    /** Merchant identity used to fill and sign payment orders; no payment is ever completed. */
    private final String payAppId = "app" + hex(8);
    private final String payPartnerId = String.valueOf(1000000000L + random.nextInt(900000000));
    private final String payKey = hex(16);
    private final String streamSecret = hex(16);

    private final Map<String, Model.Account> accountsByPhone = new HashMap<>();
    private final Map<String, Model.Account> accountsByUid = new HashMap<>();
    private final Map<String, Model.Session> sessions = new HashMap<>();
    private final Map<String, Model.RegStep> regSteps = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Model.Live> lives = new LinkedHashMap<>();
    private final Map<String, Model.Meeting> meetings = new LinkedHashMap<>();
    private final Map<String, Model.Visitor> visitors = new HashMap<>();
    private final Map<String, Model.Upload> uploads = new HashMap<>();
    private final List<Model.Order> orders = new ArrayList<>();
    private final Map<String, String> traces = new HashMap<>();
    private final Map<String, String> chatTokens = new HashMap<>();
    private Model.Release release;
    private int nextUid = 10001;
    private int nextMeId = 1;
    private int nextOrder = 1;

    private HttpServer http;
    private ExecutorService pool;
    private ChatSocket chat;
    private String base;

    /** Starts the server on 127.0.0.1: port [0 = ephemeral] [apk versionCode versionStr]. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        if (args.length >= 4) {
            server.publishRelease(Integer.parseInt(args[2]), args[3], "", "0", Files.readAllBytes(Paths.get(args[1])));
        }
        System.out.println(url);
    }

    /** Starts HTTP on the given loopback port (0 = ephemeral) and the chat socket; returns the base URL. */
    public synchronized String start(int port) throws IOException {
        chat = new ChatSocket(this);
        chat.open();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
        if (chat != null) {
            chat.close();
        }
    }

    public synchronized String baseUrl() {
        return base;
    }

    /** Creates an account directly, as registration would, with the given privileges; returns its uid. */
    public synchronized String createAccount(String phone, String password, boolean auth33, boolean auth37, boolean auth38) {
        if (accountsByPhone.containsKey(phone)) {
            throw new IllegalArgumentException("phone taken: " + phone);
        }
        return newAccount(phone, password, auth33, auth37, auth38).uid;
    }

    /** The last SMS code sent to a phone (the same code as in the log line), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Makes the given APK the current release offered by update/check. */
    public synchronized void publishRelease(int versionCode, String versionStr, String changelog, String updateMode, byte[] apk) {
        Model.Release r = new Model.Release();
        r.versionCode = versionCode;
        r.versionStr = versionStr;
        r.changelog = changelog;
        r.updateMode = updateMode;
        r.apk = apk.clone();
        release = r;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A non-JSON reply body. */
    private static final class Out {
        final String type;
        final byte[] bytes;

        Out(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Params p = Params.parse(ex.getRequestURI().getRawQuery(), type, body);
            boolean jsonBody = path.equals("client/msg/send") || path.equals("client/channel/like") || path.equals("patch");
            if (!jsonBody && type != null && type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
                p.addForm(body);
            }
            String region = ex.getRemoteAddress().getAddress().getHostAddress();
            synchronized (this) {
                reply = route(path, p, new String(body, StandardCharsets.UTF_8), region);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope("E_SERVICE", "服务器内部错误", null);
        }
        if (reply == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (reply instanceof Out) {
            send(ex, 200, ((Out) reply).type, ((Out) reply).bytes);
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Params p, String body, String region) {
        if (path.equals("update/check")) {
            return release == null ? new HashMap<String, Object>() : map("version", map(
                    "versionCode", String.valueOf(release.versionCode), "size", (long) release.apk.length,
                    "versionStr", release.versionStr, "changelog", release.changelog,
                    "installUrl", base + "update/download/app.apk", "bundleId", APP_BUNDLE,
                    "updateMode", release.updateMode));
        }
        if (path.equals("update/download/app.apk")) {
            return release == null ? null : new Out("application/vnd.android.package-archive", release.apk);
        }
        if (path.startsWith("uploads/")) {
            Model.Upload u = uploads.get(path.substring(8));
            return u == null ? null : new Out(u.contentType, u.bytes);
        }
        if (path.startsWith("home/")) {
            return homePage(accountsByUid.get(path.substring(5)));
        }
        try {
            Object info = api(path, p, body, region);
            return info == null ? null : envelope("ok", "", info);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    private static Map<String, Object> envelope(String retval, String reterr, Object retinfo) {
        return map("retval", retval, "reterr", reterr, "retinfo", retinfo);
    }

    /** The app API of sections 2 and 3 and the SDK endpoints; null for an unknown path. */
    private Object api(String path, Params p, String body, String region) {
        switch (path) {
            case "client/v1/login/login": return login(p);
            case "client/v1/login/logout": return logout(p);
            case "client/v1/account/get_public_info": return publicInfo(p);
            case "client/v1/account/index": return accountInfo(auth(p));
            case "client/v1/live/index": return liveList(p);
            case "client/v1/live/add": return addLive(p);
            case "client/v1/live/get_video_info": return liveInfo(ownLive(auth(p), p.need("vid", "缺少直播ID")));
            case "client/v1/live/start": return startLive(p);
            case "client/v1/live/shutup_all": return liveSwitch(p, true);
            case "client/v1/live/allow_visitor_send": return liveSwitch(p, false);
            case "client/v1/datareport/data": return liveStats(ownLive(auth(p), p.need("vid", "缺少直播ID")));
            case "client/v1/meeting/add": return addMeeting(p);
            case "client/v1/meeting/set_meeting_status": return meetingStatus(p);
            case "client/v1/meeting/get_meeting_info":
            case "client/v1/meeting/search":
                auth(p);
                return meetingInfo(meeting(p));
            case "client/v1/meeting/index": return meetingList(p);
            case "client/v1/meeting/join": return joinMeeting(p);
            case "client/v1/meetvistor/join": return visitorJoin(p);
            case "client/v1/meetvistor/get_meet_user": return visitorInfo(p);
            case "client/v1/deploy/info": return config(auth(p));
            case "client/v1/image/upload": return upload(p);
            case "client/v2/payment/pay_wx_app_order": return createOrder(p);
            case "client/v2/reg/check_phone": return checkPhone(p);
            case "client/v2/reg/get_note": return sendSms(p);
            case "client/v2/reg/check_note": return checkSms(p);
            case "client/v2/reg/add": return register(p);
            case "client/v2/account/setpass": return setPassword(p);
            case "client/v2/account/set_userinfo": return setUserInfo(p);
            case "sdk/initsdk": return initSdk(p);
            case "login/user": return messageLogin(p);
            case "client/user/join":
                return joinChannel(p.need("channel", "缺少频道"), p.opt("appid"), p.need("userid", "缺少用户"), p.opt("device"), region);
            case "client/user/leave": return leaveChannel(p.need("channel", "缺少频道"), p.opt("appid"), p.need("userid", "缺少用户"));
            case "client/channel/like": return like(p);
            case "client/msg/send": return sendMessage(p, body);
            case "client/msg/history":
                return history(p.need("channel", "缺少频道"), p.opt("type"), p.integer("start", 0), p.integer("count", PAGE_SIZE));
            case "real":
            case "patch":
                return new HashMap<String, Object>();
            default:
                break;
        }
        String[] seg = path.split("/");
        if (path.startsWith("client/v2/captcha/index/") && seg.length == 8) {
            return captcha(seg[6]);
        }
        if (path.startsWith("client/v2/live/delvideo/") && seg.length == 5) {
            Model.Live live = ownLive(auth(p), seg[4]);
            lives.remove(live.vid);
            return map("vid", live.vid);
        }
        if (path.startsWith("client/v2/live/get_video_info/") && seg.length == 5) {
            return videoInfo(ownLive(auth(p), seg[4]));
        }
        if (path.startsWith("client/v2/live/edit/") && seg.length == 6) {
            return editLive(p, seg[4]);
        }
        if (path.startsWith("client/v2/account/trade/") && seg.length == 6) {
            return trades(auth(p), seg[4], seg[5]);
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts and sessions

    private Model.Account newAccount(String phone, String password, boolean auth33, boolean auth37, boolean auth38) {
        Model.Account a = new Model.Account();
        a.uid = String.valueOf(nextUid++);
        a.phone = phone;
        a.salt = hex(8);
        a.passwordHash = sha256(a.salt + password);
        a.nickname = "用户" + a.uid;
        a.createdAt = now();
        a.auth33 = auth33;
        a.auth37 = auth37;
        a.auth38 = auth38;
        a.bonusFen = REGISTER_GIFT_FEN;
        a.bonusConcurrency = REGISTER_GIFT_CONCURRENCY;
        a.balanceFen = REGISTER_GIFT_FEN;
        accountsByPhone.put(phone, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    /** The account of a valid kk_s; a missing or expired one is answered with E_NOTLOGIN. */
    private Model.Account auth(Params p) {
        Model.Session s = sessions.get(p.opt("kk_s"));
        if (s == null || now() - s.lastSeen > SESSION_TTL || !accountsByUid.containsKey(s.uid)) {
            sessions.remove(p.opt("kk_s"));
            throw new ApiError("E_NOTLOGIN", "登录已失效，请重新登录");
        }
        s.lastSeen = now();
        return accountsByUid.get(s.uid);
    }

    private Object login(Params p) {
        String phone = p.need("name", "请输入手机号");
        String password = p.need("password", "请输入密码");
        Model.Account a = accountsByPhone.get(phone);
        if (a == null || !a.passwordHash.equals(sha256(a.salt + password))) {
            throw new ApiError("fail", "手机号或密码错误");
        }
        Model.Session s = new Model.Session();
        s.uid = a.uid;
        s.lastSeen = now();
        String token = hex(16);
        sessions.put(token, s);
        Map<String, Object> info = userInfo(a);
        info.put("kk_s", token);
        info.put("phone", a.phone);
        return info;
    }

    private Object logout(Params p) {
        Model.Account a = auth(p);
        sessions.remove(p.opt("kk_s"));
        return map("uid", a.uid);
    }

    private Map<String, Object> userInfo(Model.Account a) {
        return map("uid", a.uid, "nickname", a.nickname, "avatar", a.avatar, "homepage", base + "home/" + a.uid);
    }

    private Object publicInfo(Params p) {
        Model.Account a = accountsByUid.get(p.need("uid", "缺少用户ID"));
        if (a == null) {
            throw new ApiError("E_PARAM_VALID", "用户不存在");
        }
        return userInfo(a);
    }

    private Object accountInfo(Model.Account a) {
        long now = now();
        long watchSeconds = 0;
        int playbacks = 0;
        for (Model.Live live : lives.values()) {
            if (live.ownerUid.equals(a.uid)) {
                playbacks += "3".equals(live.vstatus) ? 1 : 0;
                for (Model.View v : live.channel.views) {
                    watchSeconds += v.seconds(now);
                }
            }
        }
        String start = time(a.createdAt);
        String end = time(a.createdAt + VALIDITY_DAYS * 24 * 3600 * 1000);
        Map<String, Object> info = userInfo(a);
        info.putAll(map("usertype", a.usertype, "balance", yuan(a.balanceFen), "earnings", yuan(a.earningsFen),
                "video_num", String.valueOf(a.livesStarted), "video_playback_num", String.valueOf(playbacks),
                "watch_all_time", String.valueOf(watchSeconds), "storage_all_time", String.valueOf(a.uploadedBytes),
                "phone", a.phone, "validity_start_time", start, "validity_end_time", end,
                "left_watch_time", String.valueOf(a.balanceFen / FEN_PER_WATCH_MINUTE),
                "billing_arr", map("validity_start_time", start, "validity_end_time", end,
                        "concurrency", String.valueOf(a.bonusConcurrency))));
        return info;
    }

    private Object config(Model.Account a) {
        return map("appstorepass", "1", "user_privilege", map("auth33", flag(a.auth33), "auth37", flag(a.auth37),
                "auth38", flag(a.auth38)));
    }

    private Object setPassword(Params p) {
        Model.Account a = auth(p);
        String old = p.need("oldpass", "请输入原密码");
        String pass = p.need("newpass", "请输入新密码");
        if (!pass.equals(p.opt("renewpass"))) {
            throw new ApiError("E_PARAM_VALID", "两次输入的密码不一致");
        }
        if (!a.passwordHash.equals(sha256(a.salt + old))) {
            throw new ApiError("E_OPERATE", "原密码错误");
        }
        a.passwordHash = sha256(a.salt + pass);
        return map("uid", a.uid);
    }

    private Object setUserInfo(Params p) {
        Model.Account a = auth(p);
        String nickname = p.get("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                throw new ApiError("E_PARAM_VALID", "昵称不能为空");
            }
            a.nickname = nickname.trim();
        }
        if (p.get("avatar") != null) {
            a.avatar = p.opt("avatar");
        }
        return userInfo(a);
    }

    // ---------------------------------------------------------------- registration

    private Object checkPhone(Params p) {
        String phone = validPhone(p.opt("name"));
        return map("phone", phone);
    }

    private String validPhone(String phone) {
        if (!phone.matches("\\d{6,15}")) {
            throw new ApiError("E_PARAM_VALID", "手机号格式不正确");
        }
        if (accountsByPhone.containsKey(phone)) {
            throw new ApiError("E_OPERATE", "该手机号已注册");
        }
        return phone;
    }

    private Object captcha(String length) {
        int n;
        try {
            n = Integer.parseInt(length);
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (n < 1 || n > 8) {
            throw new ApiError("E_PARAM_VALID", "验证码长度不正确");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        Model.RegStep step = new Model.RegStep();
        step.code = code.toString();
        step.createdAt = now();
        String sid = hex(16);
        regSteps.put(sid, step);
        return map("sessionid", sid, "code", step.code);
    }

    /** The registration step of kk_s, of the wanted kind and not expired. */
    private Model.RegStep regStep(Params p, boolean sms) {
        Model.RegStep step = regSteps.get(p.opt("kk_s"));
        if (step == null || step.sms != sms || now() - step.createdAt > REG_STEP_TTL) {
            throw new ApiError("E_PARAM_VALID", sms ? "短信验证码已失效，请重新获取" : "图形验证码已失效，请重新获取");
        }
        return step;
    }

    private Object sendSms(Params p) {
        Model.RegStep captcha = regStep(p, false);
        if (!captcha.code.equalsIgnoreCase(p.opt("imgcode"))) {
            throw new ApiError("E_PARAM_VALID", "图形验证码错误");
        }
        String phone = validPhone(p.opt("name"));
        regSteps.remove(p.opt("kk_s"));
        Model.RegStep sms = new Model.RegStep();
        sms.sms = true;
        sms.phone = phone;
        sms.code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        sms.createdAt = now();
        String sid = hex(16);
        regSteps.put(sid, sms);
        lastSms.put(phone, sms.code);
        System.out.println("SMS code for " + phone + ": " + sms.code);
        return map("sessionid", sid);
    }

    private Model.RegStep checkedSms(Params p) {
        Model.RegStep sms = regStep(p, true);
        if (!sms.phone.equals(p.opt("phone")) || !sms.code.equals(p.opt("phonecode"))) {
            throw new ApiError("E_PARAM_VALID", "短信验证码错误");
        }
        return sms;
    }

    private Object checkSms(Params p) {
        return map("phone", checkedSms(p).phone);
    }

    private Object register(Params p) {
        Model.RegStep sms = checkedSms(p);
        String password = p.need("password", "请输入密码");
        if (!password.equals(p.opt("repassword"))) {
            throw new ApiError("E_PARAM_VALID", "两次输入的密码不一致");
        }
        if (!"true".equals(p.opt("clause"))) {
            throw new ApiError("E_PARAM_VALID", "请先同意注册条款");
        }
        validPhone(sms.phone);
        regSteps.remove(p.opt("kk_s"));
        Model.Account a = newAccount(sms.phone, password, true, true, true);
        return map("uid", a.uid, "give_money", String.valueOf(a.bonusFen),
                "give_concurrency", String.valueOf(a.bonusConcurrency));
    }

    // ---------------------------------------------------------------- lives

    private Model.Live ownLive(Model.Account a, String vid) {
        Model.Live live = lives.get(vid);
        if (live == null || !live.ownerUid.equals(a.uid)) {
            throw new ApiError("E_PARAM_VALID", "直播不存在");
        }
        return live;
    }

    private Object addLive(Params p) {
        Model.Account a = auth(p);
        Model.Live live = new Model.Live();
        live.title = p.need("title", "请输入直播标题");
        live.startTime = checkedTime(p.need("start_time", "请选择开始时间"));
        live.liveShowType = p.opt("live_show_type").isEmpty() ? "0" : p.opt("live_show_type");
        if (!live.liveShowType.matches("[0-3]")) {
            throw new ApiError("E_PARAM_VALID", "显示方式不正确");
        }
        live.watchLimit = p.opt("watch_type").isEmpty() ? "0" : p.opt("watch_type");
        if ("1".equals(live.watchLimit)) {
            if (!a.auth37) {
                throw new ApiError("E_OPERATE", "没有创建付费直播的权限");
            }
            try {
                live.payFen = Math.round(Double.parseDouble(p.opt("paymoney")));
            } catch (NumberFormatException e) {
                live.payFen = 0;
            }
            if (live.payFen <= 0) {
                throw new ApiError("E_PARAM_VALID", "请输入付费金额");
            }
        } else if ("2".equals(live.watchLimit)) {
            if (!a.auth38) {
                throw new ApiError("E_OPERATE", "没有创建口令直播的权限");
            }
            live.watchPassword = p.need("watch_password", "请输入观看口令");
        } else if (!"0".equals(live.watchLimit)) {
            throw new ApiError("E_PARAM_VALID", "观看方式不正确");
        }
        do {
            live.vid = hex(8);
        } while (lives.containsKey(live.vid));
        live.ownerUid = a.uid;
        live.cover = p.opt("cover");
        live.address = p.opt("address");
        live.endTime = p.opt("end_time");
        live.createdAt = now();
        lives.put(live.vid, live);
        return liveInfo(live);
    }

    private Map<String, Object> liveInfo(Model.Live live) {
        return map("vid", live.vid, "title", live.title, "cover", live.cover, "address", live.address,
                "plug_flow_url", "rtmp://127.0.0.1/live/" + live.vid + "?token=" + sha256(streamSecret + live.vid).substring(0, 16),
                "playurl", "rtmp://127.0.0.1/live/" + live.vid, "vstatus", live.vstatus,
                "watch_limit", live.watchLimit, "live_show_type", live.liveShowType,
                "user_start_time", live.startTime, "user_end_time", live.endTime,
                "shutupall", live.shutupAll, "allow_visitor_send", live.allowVisitorSend);
    }

    private Object videoInfo(Model.Live live) {
        return map("vid", live.vid, "name", live.title, "address", live.address, "cover", live.cover,
                "watch_limit", live.watchLimit, "start_time", live.startTime, "end_time", live.endTime,
                "live_show_type", live.liveShowType, "paymoney", String.valueOf(live.payFen),
                "watch_password", live.watchPassword);
    }

    private Object liveList(Params p) {
        Model.Account a = auth(p);
        List<Object> mine = new ArrayList<>();
        for (Model.Live live : lives.values()) {
            if (live.ownerUid.equals(a.uid)) {
                mine.add(0, liveInfo(live));
            }
        }
        return page(mine, p.integer("page", 1), p.integer("pagenum", PAGE_SIZE));
    }

    private Object startLive(Params p) {
        Model.Live live = ownLive(auth(p), p.need("vid", "缺少直播ID"));
        if ("2".equals(live.vstatus) || "3".equals(live.vstatus)) {
            throw new ApiError("E_OPERATE", "直播已结束");
        }
        if (live.startedAt == 0) {
            live.startedAt = now();
            accountsByUid.get(live.ownerUid).livesStarted++;
        }
        live.vstatus = "1";
        return liveInfo(live);
    }

    private Object liveSwitch(Params p, boolean shutup) {
        Model.Live live = ownLive(auth(p), p.need("vid", "缺少直播ID"));
        String type = p.opt("type");
        if (!type.equals("0") && !type.equals("1")) {
            throw new ApiError("E_PARAM_VALID", "参数不合法");
        }
        if (shutup) {
            live.shutupAll = type;
        } else {
            live.allowVisitorSend = type;
        }
        return liveInfo(live);
    }

    private Object editLive(Params p, String vid) {
        Model.Live live = ownLive(auth(p), vid);
        if (p.get("title") != null) {
            live.title = p.need("title", "请输入直播标题");
        }
        if (p.get("start_time") != null) {
            live.startTime = checkedTime(p.need("start_time", "请选择开始时间"));
        }
        live.cover = p.get("cover") != null ? p.opt("cover") : live.cover;
        live.address = p.get("address") != null ? p.opt("address") : live.address;
        live.endTime = p.get("end_time") != null ? p.opt("end_time") : live.endTime;
        return videoInfo(live);
    }

    /** Statistics of a live, computed from the viewer stays recorded on its channel. */
    private Object liveStats(Model.Live live) {
        long now = now();
        int liveNumber = 0;
        int vodNumber = 0;
        long seconds = 0;
        Set<String> liveUsers = new HashSet<>();
        Set<String> vodUsers = new HashSet<>();
        Map<String, Set<String>> terminals = new TreeMap<>();
        Map<String, Set<String>> regions = new TreeMap<>();
        TreeMap<String, List<Model.View>> minutes = new TreeMap<>();
        for (Model.View v : live.channel.views) {
            if (v.vod) {
                vodNumber++;
                vodUsers.add(v.userid);
            } else {
                liveNumber++;
                liveUsers.add(v.userid);
            }
            seconds += v.seconds(now);
            terminals.computeIfAbsent(v.device, k -> new HashSet<>()).add(v.userid);
            regions.computeIfAbsent(v.region, k -> new HashSet<>()).add(v.userid);
            minutes.computeIfAbsent(time(v.joinedAt).substring(0, 16) + ":00", k -> new ArrayList<>()).add(v);
        }
        List<Object> terminalList = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : terminals.entrySet()) {
            terminalList.add(map("terminal_type", e.getKey(), "watch_usernum", String.valueOf(e.getValue().size())));
        }
        List<Map.Entry<String, Set<String>>> byCount = new ArrayList<>(regions.entrySet());
        byCount.sort((x, y) -> y.getValue().size() - x.getValue().size());
        List<Object> regionList = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : byCount.subList(0, Math.min(5, byCount.size()))) {
            regionList.add(map("region", e.getKey(), "watch_usernum", String.valueOf(e.getValue().size())));
        }
        List<Object> summary = new ArrayList<>();
        for (Map.Entry<String, List<Model.View>> e : minutes.entrySet()) {
            Set<String> users = new HashSet<>();
            long total = 0;
            for (Model.View v : e.getValue()) {
                users.add(v.userid);
                total += v.seconds(now);
            }
            summary.add(map("stattime", e.getKey(), "watch_usernum", String.valueOf(users.size()),
                    "watch_number", String.valueOf(e.getValue().size()),
                    "watch_duration", String.valueOf(total / e.getValue().size())));
        }
        return map("max", String.valueOf(live.channel.peak),
                "watchs", map("watch_number", String.valueOf(liveNumber), "watch_usernum", String.valueOf(liveUsers.size()),
                        "vodwatch_number", String.valueOf(vodNumber), "vodwatch_usernum", String.valueOf(vodUsers.size()),
                        "watch_duration", String.valueOf(seconds)),
                "terminals", terminalList, "regions", regionList, "summary", summary);
    }

    // ---------------------------------------------------------------- meetings

    private Model.Meeting meeting(Params p) {
        Model.Meeting m = meetings.get(p.need("meet_id", "请输入会议号"));
        if (m == null) {
            throw new ApiError("E_PARAM_VALID", "会议不存在");
        }
        return m;
    }

    private Model.Account meetingAccount(Params p) {
        Model.Account a = auth(p);
        if (!a.auth33) {
            throw new ApiError("E_OPERATE", "没有会议权限");
        }
        return a;
    }

    private Object addMeeting(Params p) {
        Model.Account a = meetingAccount(p);
        Model.Meeting m = new Model.Meeting();
        m.name = p.need("meet_name", "请输入会议名称");
        m.cover = p.need("cover", "请上传会议封面");
        m.userStartTime = checkedTime(p.need("user_start_time", "请选择开始时间"));
        do {
            m.meetId = String.valueOf(100000000 + random.nextInt(900000000));
        } while (meetings.containsKey(m.meetId));
        m.meId = String.valueOf(nextMeId++);
        m.ownerUid = a.uid;
        m.createdAt = now();
        meetings.put(m.meetId, m);
        return meetingInfo(m);
    }

    private Map<String, Object> meetingInfo(Model.Meeting m) {
        return map("uid", m.ownerUid, "me_id", m.meId, "meet_id", m.meetId, "meet_name", m.name,
                "meet_cover", m.cover, "created_at", time(m.createdAt), "user_start_time", m.userStartTime,
                "status", m.status);
    }

    private Object meetingList(Params p) {
        Model.Account a = meetingAccount(p);
        List<Object> mine = new ArrayList<>();
        for (Model.Meeting m : meetings.values()) {
            if (m.ownerUid.equals(a.uid)) {
                mine.add(0, meetingInfo(m));
            }
        }
        return page(mine, p.integer("page", 1), p.integer("pagenum", PAGE_SIZE));
    }

    /**
     * Host only. A request with no kk_s at all (a visitor's meeting screen sends one) is refused
     * with E_OPERATE rather than E_NOTLOGIN, which would send the visitor to the login screen.
     */
    private Object meetingStatus(Params p) {
        if (p.opt("kk_s").isEmpty()) {
            throw new ApiError("E_OPERATE", "仅主持人可以设置会议状态");
        }
        Model.Account a = auth(p);
        Model.Meeting m = meeting(p);
        if (!m.ownerUid.equals(a.uid)) {
            throw new ApiError("E_OPERATE", "仅主持人可以设置会议状态");
        }
        String status = p.opt("status");
        if (!status.equals("0") && !status.equals("1")) {
            throw new ApiError("E_PARAM_VALID", "参数不合法");
        }
        m.status = status;
        if (status.equals("0")) {
            m.members.clear();
            for (String uid : m.visitors) {
                visitors.remove(uid);
            }
            m.visitors.clear();
        }
        return meetingInfo(m);
    }

    /**
     * A request with no kk_s at all comes from a visitor's meeting screen and names the visitor by
     * the uid meetvistor/join gave; leaving ends that visitor, as meetvistor/join with status 0 does.
     */
    private Object joinMeeting(Params p) {
        if (p.opt("kk_s").isEmpty()) {
            Model.Meeting m = meeting(p);
            String status = p.opt("status");
            Model.Visitor v = visitors.get(p.need("uid", "缺少用户ID"));
            if (v == null || !v.meetId.equals(m.meetId)) {
                throw new ApiError("E_OPERATE", "不在会议中");
            }
            if (status.equals("0")) {
                visitors.remove(v.uid);
                m.visitors.remove(v.uid);
            } else if (!status.equals("1")) {
                throw new ApiError("E_PARAM_VALID", "参数不合法");
            }
            Map<String, Object> info = meetingInfo(m);
            info.put("members", String.valueOf(m.members.size() + m.visitors.size()));
            return info;
        }
        Model.Account a = auth(p);
        Model.Meeting m = meeting(p);
        String status = p.opt("status");
        if (status.equals("1")) {
            if (!"1".equals(m.status) && !m.ownerUid.equals(a.uid)) {
                throw new ApiError("E_OPERATE", "会议未开始");
            }
            m.members.add(a.uid);
        } else if (status.equals("0")) {
            m.members.remove(a.uid);
        } else {
            throw new ApiError("E_PARAM_VALID", "参数不合法");
        }
        Map<String, Object> info = meetingInfo(m);
        info.put("members", String.valueOf(m.members.size() + m.visitors.size()));
        return info;
    }

    private Object visitorJoin(Params p) {
        Model.Meeting m = meeting(p);
        if ("0".equals(p.opt("status"))) {
            Model.Visitor v = visitors.get(p.need("uid", "缺少用户ID"));
            if (v == null || !v.meetId.equals(m.meetId)) {
                throw new ApiError("E_PARAM_VALID", "用户不存在");
            }
            visitors.remove(v.uid);
            m.visitors.remove(v.uid);
            return meetingInfo(m);
        }
        if (!"1".equals(m.status)) {
            throw new ApiError("E_OPERATE", "会议未开始");
        }
        Model.Visitor v = new Model.Visitor();
        v.nickname = p.need("nickname", "请输入昵称");
        do {
            v.uid = String.valueOf(1000000000 + random.nextInt(1147483647));
        } while (visitors.containsKey(v.uid));
        v.meetId = m.meetId;
        visitors.put(v.uid, v);
        m.visitors.add(v.uid);
        Map<String, Object> info = meetingInfo(m);
        info.put("create_uid", m.ownerUid);
        info.put("uid", v.uid);
        info.put("nickname", v.nickname);
        info.put("avatar", "");
        return info;
    }

    private Object visitorInfo(Params p) {
        Model.Visitor v = visitors.get(p.need("uid", "缺少用户ID"));
        if (v == null) {
            throw new ApiError("E_PARAM_VALID", "用户不存在");
        }
        return map("uid", v.uid, "nickname", v.nickname, "avatar", "", "meet_id", v.meetId);
    }

    // ---------------------------------------------------------------- images, payment

    private Object upload(Params p) {
        Model.Account a = auth(p);
        if (p.file == null || p.file.length == 0) {
            throw new ApiError("E_UPLOAD", "上传失败");
        }
        Model.Upload u = new Model.Upload();
        u.contentType = p.fileType.startsWith("image/") ? p.fileType : "image/jpeg";
        u.name = hex(12) + (u.contentType.equals("image/png") ? ".png" : ".jpg");
        u.ownerUid = a.uid;
        u.bytes = p.file;
        uploads.put(u.name, u);
        a.uploadedBytes += u.bytes.length;
        return map("img", base + "uploads/" + u.name);
    }

    /** Creates a mobile payment order; the server never marks it paid. */
    private Object createOrder(Params p) {
        Model.Account a = auth(p);
        if (!p.opt("uid").isEmpty() && !p.opt("uid").equals(a.uid)) {
            throw new ApiError("E_PARAM_VALID", "用户不匹配");
        }
        // rmb is in fen: the app sends the chosen amount times 100.
        int rmb = p.integer("rmb", 0);
        if (rmb <= 0) {
            throw new ApiError("E_PARAM_VALID", "请输入金额");
        }
        Model.Order o = new Model.Order();
        o.createdAt = now();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(o.createdAt) + String.format(Locale.ROOT, "%06d", nextOrder++);
        o.uid = a.uid;
        o.amountFen = rmb;
        o.prepayId = "prepay" + hex(12);
        orders.add(o);
        String nonce = hex(16);
        String timestamp = String.valueOf(o.createdAt / 1000);
        String pkg = "prepay_id=" + o.prepayId;
        String sign = md5("appid=" + payAppId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + payPartnerId
                + "&prepayid=" + o.prepayId + "&timestamp=" + timestamp + "&key=" + payKey).toUpperCase(Locale.ROOT);
        return map("order_no", o.orderNo, "appid", payAppId, "partnerid", payPartnerId, "prepay_id", o.prepayId,
                "package", pkg, "packageValue", pkg, "noncestr", nonce, "timestamp", timestamp, "sign", sign);
    }

    /** Recharge records: the registration gift and every payment order with its state. */
    private Object trades(Model.Account a, String kind, String page) {
        if (!kind.equals("2")) {
            throw new ApiError("E_PARAM_VALID", "参数不合法");
        }
        List<Object> records = new ArrayList<>();
        if (a.bonusFen > 0) {
            records.add(map("comment", "注册赠送", "time", time(a.createdAt), "rechargeMoney", yuan(a.bonusFen)));
        }
        for (Model.Order o : orders) {
            if (o.uid.equals(a.uid)) {
                records.add(0, map("order_no", o.orderNo, "comment", o.paid ? "在线充值" : "在线充值（未支付）",
                        "time", time(o.createdAt), "rechargeMoney", yuan(o.amountFen)));
            }
        }
        int n;
        try {
            n = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            n = 1;
        }
        return page(records, n, PAGE_SIZE);
    }

    private Object homePage(Model.Account a) {
        if (a == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(a.nickname)).append("</h1><ul>");
        for (Model.Live live : lives.values()) {
            if (live.ownerUid.equals(a.uid)) {
                html.append("<li>").append(escape(live.title)).append(" ").append(escape(live.startTime)).append("</li>");
            }
        }
        return new Out("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- SDK hosts and chat

    private Object initSdk(Params p) {
        p.need("appid", "缺少appid");
        String traceid = hex(16);
        traces.put(traceid, p.opt("devid"));
        return map("traceid", traceid);
    }

    /** Message scheduler: hands out the chat socket URL with a token bound to the user. */
    private Object messageLogin(Params p) {
        String user = p.need("udata", "缺少用户");
        String token = hex(16);
        chatTokens.put(token, user);
        return map("url", "ws://127.0.0.1:" + chat.port() + "/chat/" + token);
    }

    /** The user of a chat socket token, or null. Call with this server locked. */
    String chatUser(String token) {
        return chatTokens.get(token);
    }

    private Model.Live channel(String channel) {
        Model.Live live = lives.get(channel);
        if (live == null) {
            throw new ApiError("E_PARAM_VALID", "频道不存在");
        }
        return live;
    }

    Map<String, Object> channelInfo(Model.Live live) {
        Set<String> watched = new HashSet<>();
        for (Model.View v : live.channel.views) {
            watched.add(v.userid);
        }
        return map("channel", live.vid, "watching", live.channel.open.size(), "watched", watched.size(),
                "like", live.channel.likes);
    }

    /** A user joins a live's channel; the owner is not counted as a viewer. Call with this server locked. */
    Map<String, Object> joinChannel(String channel, String appid, String userid, String device, String region) {
        Model.Live live = channel(channel);
        Model.Channel c = live.channel;
        if (!userid.equals(live.ownerUid) && !c.open.containsKey(userid)) {
            Model.View v = new Model.View();
            v.userid = userid;
            v.device = device.isEmpty() ? "unknown" : device;
            v.region = region;
            v.vod = "2".equals(live.vstatus) || "3".equals(live.vstatus);
            v.joinedAt = now();
            c.views.add(v);
            c.open.put(userid, v);
            c.peak = Math.max(c.peak, c.open.size());
            chat.push(channel, "jointopic", appid, userid, "sys", 0, c.open.size(), GSON.toJson(channelInfo(live)));
        }
        return channelInfo(live);
    }

    Map<String, Object> leaveChannel(String channel, String appid, String userid) {
        Model.Live live = channel(channel);
        Model.View v = live.channel.open.remove(userid);
        if (v != null) {
            v.leftAt = now();
            chat.push(channel, "leavetopic", appid, userid, "sys", 0, live.channel.open.size(), GSON.toJson(channelInfo(live)));
        }
        return channelInfo(live);
    }

    private Object like(Params p) {
        Model.Live live = channel(p.need("channel", "缺少频道"));
        int number = p.integer("number", 0);
        if (number <= 0) {
            throw new ApiError("E_PARAM_VALID", "参数不合法");
        }
        live.channel.likes += number;
        return channelInfo(live);
    }

    /** HTTP send: query appid, channel, userid, type, level, save; JSON body {message, userdata}. */
    private Object sendMessage(Params p, String body) {
        JsonObject data;
        try {
            data = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("E_PARAM_VALID", "消息格式不正确");
        }
        return message(p.need("channel", "缺少频道"), p.opt("appid"), p.need("userid", "缺少用户"),
                p.opt("type").isEmpty() ? "msg" : p.opt("type"), p.integer("level", 0), !"false".equals(p.opt("save")), data);
    }

    /**
     * Records a chat message (kept for history when save is set) and pushes it to the channel's
     * sockets. Call with this server locked.
     */
    Map<String, Object> message(String channel, String appid, String userid, String type, int level, boolean save, JsonObject data) {
        Model.Live live = channel(channel);
        boolean owner = userid.equals(live.ownerUid);
        if (!owner && "1".equals(live.shutupAll)) {
            throw new ApiError("E_OPERATE", "全员禁言中");
        }
        if (!owner && !"1".equals(live.allowVisitorSend) && !accountsByUid.containsKey(userid)) {
            throw new ApiError("E_OPERATE", "游客不能发言");
        }
        JsonElement text = data.get("message");
        JsonElement userdata = data.get("userdata");
        if (text == null || text.isJsonNull()) {
            throw new ApiError("E_PARAM_VALID", "消息不能为空");
        }
        Model.ChatMessage m = new Model.ChatMessage();
        m.id = live.channel.nextMessageId++;
        m.userid = userid;
        m.type = type;
        m.message = text.isJsonPrimitive() ? text.getAsString() : text.toString();
        m.userdata = userdata == null || userdata.isJsonNull() ? ""
                : userdata.isJsonPrimitive() ? userdata.getAsString() : userdata.toString();
        m.time = now();
        if (save) {
            live.channel.messages.add(m);
        }
        Map<String, Object> json = messageJson(m);
        chat.push(channel, "sendtopic", appid, userid, type, level, live.channel.open.size(), GSON.toJson(json));
        return json;
    }

    private static Map<String, Object> messageJson(Model.ChatMessage m) {
        return map("id", m.id, "userid", m.userid, "type", m.type, "message", m.message, "userdata", m.userdata,
                "time", m.time);
    }

    /** The last count saved messages (of the type, if given) before message id start (0 = newest). */
    Map<String, Object> history(String channel, String type, long start, int count) {
        Model.Live live = channel(channel);
        List<Object> msgs = new ArrayList<>();
        long first = start;
        List<Model.ChatMessage> all = live.channel.messages;
        for (int i = all.size() - 1; i >= 0 && msgs.size() < Math.max(count, 0); i--) {
            Model.ChatMessage m = all.get(i);
            if ((start <= 0 || m.id < start) && (type.isEmpty() || type.equals(m.type))) {
                msgs.add(0, messageJson(m));
                first = m.id;
            }
        }
        return map("channel", live.vid, "msgs", msgs, "start", first, "count", msgs.size());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> page(List<Object> items, int page, int size) {
        int n = Math.max(page, 1);
        int per = size < 1 || size > 100 ? PAGE_SIZE : size;
        int from = Math.min((n - 1) * per, items.size());
        return map("total", String.valueOf(items.size()), "current", String.valueOf(n),
                "data", new ArrayList<>(items.subList(from, Math.min(from + per, items.size()))));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String checkedTime(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        f.setLenient(false);
        try {
            f.parse(text);
            return text;
        } catch (ParseException e) {
            throw new ApiError("E_PARAM_VALID", "时间格式不正确");
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(ms);
    }

    private static String yuan(long fen) {
        return String.format(Locale.ROOT, "%.2f", fen / 100.0);
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String sha256(String s) {
        return digest("SHA-256", s);
    }

    private static String md5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
