package com.brivatix.sqk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sqk.activity.LoginActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.RecorderActivity;
import com.brivatix.sqk.db.Preferences;
import com.brivatix.sqk.fragment.LiveListFragment;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.DisplayMode;
import com.brivatix.sqk.network.bean.enums.LiveStatus;
import com.brivatix.sqk.network.bean.enums.ScreenOrientation;
import com.brivatix.sqk.network.bean.enums.WatchType;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.brivatix.sqk.network.cache.DataCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongqw.wechathelper.WeChatHelper;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5 camera live push, C6 camera controls, C7 live chat, C8 settings drawer, C9 share. */
public class RecorderTest extends AppHarness {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String uid;
    private LiveInfo live;

    @After
    public void leave() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        WeChatHelper.getInstance(app).setWXAPI(null);
    }

    @Test
    public void startsAndStopsACameraLiveFromTheList() throws Exception {
        RecorderActivity rec = openLive("Launch day");
        KSYStreamer streamer = rec.getMStreamer();
        TextView stream = rec.findViewById(R.id.tvStream);
        assertTrue(streamer.getCameraCapture().isPreviewing());
        assertEquals(app.getString(R.string.button_text_start_live), stream.getText().toString());

        stream.performClick();
        waitUntil(streamer::isRecording);
        assertEquals(serverLive().getPushStreamUrl(), state(streamer, "mUrl"));
        assertEquals(LiveStatus.LIVING, serverLive().getStatus());
        assertEquals(app.getString(R.string.button_text_stop_live), stream.getText().toString());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.llState).getVisibility());
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.ivShare).getVisibility());

        idle(500);
        stream.performClick();
        assertFalse(streamer.isRecording());
        assertEquals(app.getString(R.string.button_text_start_live), stream.getText().toString());
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.llState).getVisibility());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.ivShare).getVisibility());

        rec.findViewById(R.id.ivBack).performClick();
        assertTrue(rec.isFinishing());
    }

    @Test
    public void pushWaitsForTheLiveAndShowsTheServersRefusal() {
        RecorderActivity rec = openLive("Refused");
        call(WebRetrofitManager.INSTANCE.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));
        rec.findViewById(R.id.tvStream).performClick();
        assertEquals("直播不存在", toast());
        assertFalse(rec.getMStreamer().isRecording());

        ShadowToast.reset();
        RecorderActivity.Companion.startActivity(rec, live.getVid(), DisplayMode.CAMERA_ORIENTATION_PORTRAIT);
        RecorderActivity missing = start(RecorderActivity.class, nextStarted());
        assertEquals(app.getString(R.string.load_video_detail_error), toast());
        missing.findViewById(R.id.tvStream).performClick();
        idle(100);
        assertFalse(missing.getMStreamer().isRecording());
        assertEquals(app.getString(R.string.button_text_start_live),
                ((TextView) missing.findViewById(R.id.tvStream)).getText().toString());
    }

    @Test
    public void cameraControlsActOnTheStreamer() throws Exception {
        RecorderActivity rec = openLive("Controls");
        KSYStreamer streamer = rec.getMStreamer();
        rec.findViewById(R.id.tvStream).performClick();
        waitUntil(streamer::isRecording);
        CheckBox flash = rec.findViewById(R.id.liveSwitchFlash);
        assertFalse(flash.isEnabled());
        assertEquals(18, state(streamer.getImgTexFilterMgt(), "mFilterId"));

        rec.findViewById(R.id.ivUnFold).performClick();
        idle(300);
        assertEquals(192 * app.getResources().getDisplayMetrics().density, flash.getTranslationY(), 0.5f);

        rec.findViewById(R.id.liveSwitchCameraCb).performClick();
        idle(1000);
        assertTrue(flash.isEnabled());
        flash.performClick();
        assertEquals(true, state(streamer.getCameraCapture(), "mTorchOn"));
        rec.findViewById(R.id.liveMuteCb).performClick();
        assertEquals(true, state(streamer, "mMuteAudio"));
        rec.findViewById(R.id.liveBeautyCb).performClick();
        assertEquals(0, state(streamer.getImgTexFilterMgt(), "mFilterId"));

        rec.findViewById(R.id.ivUnFold).performClick();
        idle(300);
        assertEquals(0f, flash.getTranslationY(), 0.01f);
        assertTrue(streamer.isRecording());
    }

    @Test
    public void chatShowsHistoryOwnAndAudienceComments() throws Exception {
        String viewer = server.createAccount(newPhone(), "secret1", false, false, false);
        login();
        createLive("Chat", "");
        post(viewer, "msg", "早到的观众", "{\"exct\":{\"nk\":\"观众甲\"}}");
        RecorderActivity rec = openFromList("Chat");
        waitUntil(() -> chat(rec).contains("观众甲 早到的观众"));

        rec.findViewById(R.id.ivChat).performClick();
        EditText input = rec.findViewById(R.id.et_content);
        input.setText("  ");
        rec.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getString(R.string.prompt_content), toast());
        input.setText("欢迎 大家");
        rec.findViewById(R.id.tv_send).performClick();
        String nickname = Preferences.getInstance().getUserNickname();
        waitUntil(() -> chat(rec).contains(nickname + " 欢迎 大家"));
        JsonArray saved = history();
        assertEquals(2, saved.size());
        assertEquals(uid, saved.get(1).getAsJsonObject().get("userid").getAsString());

        post(viewer, "msg", "主播好", "{\"exct\":{\"nk\":\"观众甲\"}}");
        waitUntil(() -> chat(rec).size() == 3);
        assertEquals("观众甲 主播好", chat(rec).get(0));
    }

    @Test
    public void chatShowsGiftsAndSystemNotices() throws Exception {
        String viewer = server.createAccount(newPhone(), "secret1", false, false, false);
        login();
        createLive("Gifts", "");
        post(viewer, "msg", "开播了", "{\"exct\":{\"nk\":\"观众乙\"}}");
        RecorderActivity rec = openFromList("Gifts");
        waitUntil(() -> chat(rec).contains("观众乙 开播了"));
        post(viewer, "gift", "", "{\"exgf\":{\"nk\":\"观众乙\",\"gtp\":\"1\",\"gct\":\"500\"}}");
        post(viewer, "gift", "", "{\"exgf\":{\"nk\":\"观众乙\",\"gtp\":\"88\",\"gct\":\"250\"}}");
        RecyclerView list = rec.findViewById(R.id.recycyerMsg);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        TextView gift = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvGift);
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertTrue(gift.getText().toString().contains("观众乙"));

        post(viewer, "system", "", "{\"remindtype\":\"1\",\"remind\":\"余额不足，请及时充值\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).contains("余额不足，请及时充值"));
    }

    @Test
    public void settingsDrawerSavesQualityAndSetsTheRoomSwitches() {
        RecorderActivity rec = openLive("Settings");
        rec.findViewById(R.id.ivSetting).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertTrue(drawer.isShowing());
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.tvStream).getVisibility());
        tap(drawer.findViewById(R.id.rb_high));
        tap(drawer.findViewById(R.id.btn_save));
        idle(0);
        assertFalse(drawer.isShowing());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tvStream).getVisibility());
        assertEquals(720, rec.getMStreamer().getPreviewWidth());
        assertTrue(Preferences.getInstance().getString("KEY_RECORDER_CONFIG").contains("\"quality\":3"));

        rec.findViewById(R.id.ivSetting).performClick();
        CheckBox shutup = drawer.findViewById(R.id.checkboxShutupAll);
        CheckBox visitors = drawer.findViewById(R.id.checkboxVisitorChat);
        assertFalse(shutup.isChecked());
        assertTrue(visitors.isChecked());
        tap(shutup);
        assertEquals("禁言成功", toast());
        assertTrue(serverLive().isBannedSpeakAll());
        ShadowToast.reset();
        tap(visitors);
        assertEquals("设置成功", toast());
        assertFalse(serverLive().isAllowedChatForVisitor());
    }

    @Test
    public void settingsLockQualityWhileLiveAndUndoARefusedSwitch() {
        RecorderActivity rec = openLive("Locked");
        int width = rec.getMStreamer().getPreviewWidth();
        rec.findViewById(R.id.tvStream).performClick();
        waitUntil(rec.getMStreamer()::isRecording);

        rec.findViewById(R.id.ivSetting).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertFalse(drawer.findViewById(R.id.rb_good).isEnabled());
        assertFalse(drawer.findViewById(R.id.rb_high).isEnabled());
        tap(drawer.findViewById(R.id.btn_save));
        assertFalse(drawer.isShowing());
        assertEquals("", Preferences.getInstance().getString("KEY_RECORDER_CONFIG"));
        assertEquals(width, rec.getMStreamer().getPreviewWidth());

        call(WebRetrofitManager.INSTANCE.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));
        rec.findViewById(R.id.ivSetting).performClick();
        CheckBox shutup = drawer.findViewById(R.id.checkboxShutupAll);
        tap(shutup);
        assertTrue(shutup.isChecked());
        waitUntil(() -> !shutup.isChecked());
    }

    @Test
    public void shareCopiesTheLinkAndHandsWeChatThePage() throws Exception {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        WeChatHelper.getInstance(app).setWXAPI(weChat(sent));
        login();
        createLive("Shared", uploadCover());
        RecorderActivity rec = openFromList("Shared");

        rec.findViewById(R.id.ivShare).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.iv_copy).performClick();
        assertEquals("复制成功", toast());
        assertFalse(sheet.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(live.getPlayurl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rec.findViewById(R.id.ivShare).performClick();
        sheet.findViewById(R.id.iv_wechat).performClick();
        waitUntil(() -> sent.size() == 1);
        rec.findViewById(R.id.ivShare).performClick();
        sheet.findViewById(R.id.iv_circle).performClick();
        waitUntil(() -> sent.size() == 2);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        for (SendMessageToWX.Req req : sent) {
            assertEquals(live.getPlayurl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("Shared", req.message.title);
            assertNotNull(req.message.thumbData);
        }
    }

    // ---------------------------------------------------------------- the user's way in

    private static int phones;

    private static String newPhone() {
        return String.valueOf(13700000000L + (++phones) + System.nanoTime() % 100000 * 100);
    }

    /** Signs in on the login screen, which stores the profile the chat reads. */
    private void login() {
        String phone = newPhone();
        uid = server.createAccount(phone, "secret1", true, false, false);
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.login(login.findViewById(R.id.et_password));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void createLive(String title, String cover) {
        live = call(RetrofitManager.createLive(app, new CreateLiveParamsBuilder(app).putTitle(title).putCover(cover)
                .putStartTime("2030-01-01 10:00").putEndTime("").putAddress("Hall 2").putWatchType(WatchType.FREE)
                .putScreenDisplayDirection(ScreenOrientation.PORTRAIT).build())).getData();
    }

    private RecorderActivity openLive(String title) {
        login();
        createLive(title, "");
        return openFromList(title);
    }

    /** Home, a tap on the live's row, and the push screen it opens, loaded. */
    private RecorderActivity openFromList(String title) {
        MainActivity home = launch(MainActivity.class);
        waitUntil(() -> DataCache.getInstance(app).getAccountInfo() != null);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = liveRow(home, title)) != null);
        row[0].performClick();
        Intent next = nextStarted();
        assertEquals(RecorderActivity.class.getName(), next.getComponent().getClassName());
        RecorderActivity rec = start(RecorderActivity.class, next);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return rec;
    }

    private View liveRow(MainActivity home, String title) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof LiveListFragment && page.getView() != null) {
                    RecyclerView list = page.getView().findViewById(R.id.recycler_view);
                    layout(list);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
                        if (t != null && title.contentEquals(t.getText())) {
                            return list.getChildAt(i);
                        }
                    }
                }
            }
        }
        return null;
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    // ---------------------------------------------------------------- what the user sees

    private List<String> chat(RecorderActivity rec) {
        RecyclerView list = rec.findViewById(R.id.recycyerMsg);
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tvContent)).getText().toString().trim());
        }
        return rows;
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger on the view: pressed while the click runs, as a touch delivers it. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---------------------------------------------------------------- the server and the SDKs

    private LiveInfo serverLive() {
        return call(RetrofitManager.prepareLive(app, new LiveParamsBuilder(app).putVid(live.getVid()).build())).getData();
    }

    private <T> BaseResponse<T> call(Observable<BaseResponse<T>> call) {
        AtomicReference<Object> out = new AtomicReference<>();
        call.subscribe(out::set, out::set);
        waitUntil(() -> out.get() != null);
        if (out.get() instanceof Throwable) {
            throw new AssertionError((Throwable) out.get());
        }
        @SuppressWarnings("unchecked")
        BaseResponse<T> response = (BaseResponse<T>) out.get();
        return response;
    }

    private String uploadCover() throws Exception {
        File png = new File(app.getCacheDir(), "cover.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return call(RetrofitManager.uploadCover(app, png)).getData().getImg();
    }

    /** Another user's message, sent to the message backend over HTTP. */
    private void post(String userid, String type, String message, String userdata) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("message", URLEncoder.encode(message, "UTF-8"));
        body.addProperty("userdata", userdata);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "client/msg/send?channel=" + live.getVid()
                + "&userid=" + userid + "&type=" + type).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        JsonObject reply = JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        assertEquals("ok", reply.get("retval").getAsString());
    }

    private JsonArray history() throws Exception {
        URL url = new URL(server.baseUrl() + "client/msg/history?type=msg&channel=" + live.getVid());
        return JsonParser.parseString(read(url.openStream())).getAsJsonObject()
                .getAsJsonObject("retinfo").getAsJsonArray("msgs");
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** WeChat on the device: it takes every request. */
    private static IWXAPI weChat(List<SendMessageToWX.Req> sent) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return true;
                        case "sendReq":
                            sent.add((SendMessageToWX.Req) args[0]);
                            return true;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    private static Object state(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }
}
