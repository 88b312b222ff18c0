/*
 * Drives the camera push screen end to end. A helper signs in through the UI, creates a live on
 * the test server, taps its row on the home list, and builds RecorderActivity from the intent that
 * tap starts. Tests then act on the screen and check three places: the KSYStreamer's private state
 * read through state(), the live as the server reports it, and the chat backend reached over HTTP
 * by post() and history(). The fields uid, viewer and live carry the current accounts and live
 * between helpers and tests, and each activity built by start() is torn down in leave().
 */
package com.brivatix.sqk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sqk.activity.RecorderActivity;
import com.brivatix.sqk.db.Preferences;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.enums.DisplayMode;
import com.brivatix.sqk.network.bean.enums.LiveStatus;
import com.brivatix.sqk.network.bean.enums.ScreenOrientation;
import com.brivatix.sqk.network.bean.enums.WatchType;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongqw.wechathelper.WeChatHelper;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.kit.StreamerBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5 camera live push, C6 camera controls, C7 live chat, C8 settings drawer, C9 share. */
public class RecorderTest extends AppHarness {

    /**
     * Controllers of the activities built through start(), so leave() can take each one through
     * pause, stop and destroy after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Id of the host signed in on screen. The chat test matches it against the sender of the saved
     * message.
     */
    private String uid;
    /**
     * Second account, set only by openChat, that sends audience messages through post().
     */
    private String viewer;
    /**
     * The live created most recently. post(), history() and the server checks all use its vid.
     */
    private LiveInfo live;

    @After
    public void leave() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // Clears the fake WeChat API that the share test installs on the helper from getInstance,
        // so later tests do not get it.
        WeChatHelper.getInstance(app).setWXAPI(null);
    }

    @Test
    public void startsAndStopsACameraLiveFromTheList() throws Exception {
        RecorderActivity rec = openLive("Launch day");
        KSYStreamer streamer = rec.getMStreamer();
        TextView stream = rec.findViewById(R.id.tvStream);
        // The preview is already running when the screen opens, before any push starts.
        assertTrue(streamer.getCameraCapture().isPreviewing());
        assertEquals(app.getString(R.string.button_text_start_live), stream.getText().toString());

        stream.performClick();
        waitUntil(streamer::isRecording);
        // The streamer pushes to the same URL the server gives for this live, and the server
        // reports the live as LIVING once pushing starts.
        assertEquals(liveOnServer(live).getPushStreamUrl(), state(streamer, "mUrl"));
        assertEquals(LiveStatus.LIVING, liveOnServer(live).getStatus());
        assertEquals(app.getString(R.string.button_text_stop_live), stream.getText().toString());
        // While live, the state bar shows and the share button hides. Stopping reverses both.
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
    public void previewStartsWhenTheAskedPermissionsAreGranted() {
        uid = signInOnScreen();
        createLive("Permissions", "");
        Intent next = tapLiveRow("Permissions");
        // With CAMERA denied, the screen has to ask for permissions before previewing, which
        // produces the request read on the next line.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        RecorderActivity rec = start(RecorderActivity.class, next);
        ShadowActivity.PermissionsRequest asked = shadowOf(rec).getLastRequestedPermission();
        assertFalse(rec.getMStreamer().getCameraCapture().isPreviewing());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. The preview must start from
        // this callback alone.
        rec.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(rec.getMStreamer().getCameraCapture().isPreviewing());
    }

    @Test
    public void pushWaitsForTheLiveAndShowsTheServersRefusal() {
        RecorderActivity rec = openLive("Refused");
        // Deleting the live behind the open screen makes the server refuse the push, so the click
        // only shows the server's message.
        answer(WebRetrofitManager.INSTANCE.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));
        rec.findViewById(R.id.tvStream).performClick();
        assertEquals("直播不存在", toast());
        assertFalse(rec.getMStreamer().isRecording());

        // Clears the refusal toast so the next check sees only the toast from the reopened screen.
        ShadowToast.reset();
        // Reopens the push screen on the deleted live's vid. The detail load fails, and after that
        // the start button must do nothing.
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
        // While pushing, flash starts disabled and the beauty filter id is 18. The camera switch
        // below enables flash, and the beauty toggle sets the filter id to 0.
        assertFalse(flash.isEnabled());
        assertEquals(18, state(streamer.getImgTexFilterMgt(), "mFilterId"));

        rec.findViewById(R.id.ivUnFold).performClick();
        idle(300);
        // Unfolding slides the controls down by 192 dp, converted to pixels by the display
        // density. For example, with a density of 2 the flash box sits 384 px down, checked to
        // within half a pixel.
        assertEquals(192 * app.getResources().getDisplayMetrics().density, flash.getTranslationY(), 0.5f);

        rec.findViewById(R.id.liveSwitchCameraCb).performClick();
        // The wait gives the camera switch time to finish before flash is checked.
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
        // Folding returns the controls to 0, and none of the toggles stopped the push.
        assertEquals(0f, flash.getTranslationY(), 0.01f);
        assertTrue(streamer.isRecording());
    }

    @Test
    public void chatShowsHistoryOwnAndAudienceComments() throws Exception {
        // The host opens a live that already holds one comment from 观众甲, so the list starts with
        // one row.
        RecorderActivity rec = openChat("Chat", "观众甲", "早到的观众");

        rec.findViewById(R.id.ivChat).performClick();
        EditText input = rec.findViewById(R.id.et_content);
        // Whitespace-only input is refused with a prompt, and nothing is sent.
        input.setText("  ");
        rec.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getString(R.string.prompt_content), toast());
        input.setText("欢迎 大家");
        rec.findViewById(R.id.tv_send).performClick();
        String nickname = Preferences.getInstance().getUserNickname();
        // A sent message shows as the sender's nickname, a space, then the text.
        waitUntil(() -> chat(rec).contains(nickname + " 欢迎 大家"));
        JsonArray saved = history();
        // The backend now holds two messages: the viewer's first and the host's second, and the
        // second carries the host's uid.
        assertEquals(2, saved.size());
        assertEquals(uid, saved.get(1).getAsJsonObject().get("userid").getAsString());

        post(viewer, "msg", "主播好", "{\"exct\":{\"nk\":\"观众甲\"}}");
        waitUntil(() -> chat(rec).size() == 3);
        // Newest rows come first, so the viewer's reply is row 0 of three.
        assertEquals("观众甲 主播好", chat(rec).get(0));
    }

    @Test
    public void chatShowsGiftsAndSystemNotices() throws Exception {
        RecorderActivity rec = openChat("Gifts", "观众乙", "开播了");
        // Gift details travel in the exgf object of userdata, with an empty message.
        post(viewer, "gift", "", "{\"exgf\":{\"nk\":\"观众乙\",\"gtp\":\"1\",\"gct\":\"500\"}}");
        post(viewer, "gift", "", "{\"exgf\":{\"nk\":\"观众乙\",\"gtp\":\"88\",\"gct\":\"250\"}}");
        RecyclerView list = rec.findViewById(R.id.recycyerMsg);
        // The wait ends at two rows in all, counting the opening comment. Laying the list out
        // afterwards makes the holder at position 0 available.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        TextView gift = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvGift);
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertTrue(gift.getText().toString().contains("观众乙"));

        // A system message of remindtype 1 is not shown as a chat row. The screen raises a dialog
        // holding its remind text, which is found by joining every text in the dialog's window.
        post(viewer, "system", "", "{\"remindtype\":\"1\",\"remind\":\"余额不足，请及时充值\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                .contains("余额不足，请及时充值"));
    }

    @Test
    public void settingsDrawerSavesQualityAndSetsTheRoomSwitches() {
        RecorderActivity rec = openLive("Settings");
        rec.findViewById(R.id.ivSetting).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertTrue(drawer.isShowing());
        // The start button hides while the drawer is open and comes back when it closes.
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.tvStream).getVisibility());
        tap(drawer.findViewById(R.id.rb_high));
        tap(drawer.findViewById(R.id.btn_save));
        // Lets queued main-thread work run, so the drawer's close and the new quality take effect
        // before the checks.
        idle(0);
        assertFalse(drawer.isShowing());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tvStream).getVisibility());
        // High quality gives a preview width of 720 and is saved in the config JSON as quality 3.
        assertEquals(720, rec.getMStreamer().getPreviewWidth());
        assertTrue(Preferences.getInstance().getString("KEY_RECORDER_CONFIG").contains("\"quality\":3"));

        // The second click shows the same dialog again, so the drawer reference still reaches its
        // checkboxes.
        rec.findViewById(R.id.ivSetting).performClick();
        CheckBox shutup = drawer.findViewById(R.id.checkboxShutupAll);
        CheckBox visitors = drawer.findViewById(R.id.checkboxVisitorChat);
        assertFalse(shutup.isChecked());
        assertTrue(visitors.isChecked());
        tap(shutup);
        assertEquals("禁言成功", toast());
        // Each switch goes to the server: banning everyone is read back from the live, and so is
        // turning off visitor chat.
        assertTrue(liveOnServer(live).isBannedSpeakAll());
        ShadowToast.reset();
        tap(visitors);
        assertEquals("设置成功", toast());
        assertFalse(liveOnServer(live).isAllowedChatForVisitor());
    }

    @Test
    public void watermarkPickedFromTheGalleryIsCroppedStreamedAndSaved() throws Exception {
        RecorderActivity rec = openLive("Watermark");
        rec.findViewById(R.id.ivSetting).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        // The logo opens a chooser, and its second row starts the gallery pick.
        drawer.findViewById(R.id.iv_logo).performClick();
        clickRow(rec, 1);
        ShadowActivity.IntentForResult pick = shadowOf(rec).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery returns a 400 by 200 picture, which the screen passes on to the system crop
        // action.
        shadowOf(rec).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400, 200))));

        ShadowActivity.IntentForResult crop = shadowOf(rec).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        String cropped = ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // Plays the crop app's part by writing a 200 by 100 picture to the output path the crop
        // intent names.
        Files.copy(picture(200, 100).toPath(), new File(cropped).toPath());
        shadowOf(rec).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // After the crop result, the streamer's watermark path is the cropped file. The logo shows
        // that 200-wide picture, not the 400-wide original.
        assertEquals(cropped, field(StreamerBase.class, "mWaterMarkLogoPath").get(rec.getMStreamer()));
        ImageView logo = drawer.findViewById(R.id.iv_logo);
        assertEquals(200, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        tap(drawer.findViewById(R.id.btn_save));
        // Saving stores the cropped file's path in the recorder config.
        assertTrue(Preferences.getInstance().getString("KEY_RECORDER_CONFIG").contains(cropped));
    }

    @Test
    public void settingsLockQualityWhileLiveAndUndoARefusedSwitch() {
        RecorderActivity rec = openLive("Locked");
        int width = rec.getMStreamer().getPreviewWidth();
        rec.findViewById(R.id.tvStream).performClick();
        waitUntil(rec.getMStreamer()::isRecording);

        rec.findViewById(R.id.ivSetting).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        // While pushing, the quality choices are locked.
        assertFalse(drawer.findViewById(R.id.rb_good).isEnabled());
        assertFalse(drawer.findViewById(R.id.rb_high).isEnabled());
        tap(drawer.findViewById(R.id.btn_save));
        assertFalse(drawer.isShowing());
        // Saving during a live writes no config and leaves the preview size unchanged.
        assertEquals("", Preferences.getInstance().getString("KEY_RECORDER_CONFIG"));
        assertEquals(width, rec.getMStreamer().getPreviewWidth());

        // With the live gone, the ban switch flips on at once, then goes back off when the server
        // refuses the change.
        answer(WebRetrofitManager.INSTANCE.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));
        rec.findViewById(R.id.ivSetting).performClick();
        CheckBox shutup = drawer.findViewById(R.id.checkboxShutupAll);
        tap(shutup);
        assertTrue(shutup.isChecked());
        waitUntil(() -> !shutup.isChecked());
    }

    @Test
    public void shareCopiesTheLinkAndHandsWeChatThePage() throws Exception {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The fake WeChat is installed before sign-in and launch, so the share sheet sees an
        // installed app from the start.
        WeChatHelper.getInstance(app).setWXAPI(weChat(sent));
        uid = signInOnScreen();
        // An uploaded cover gives the shared page its thumbnail.
        createLive("Shared", uploadCover());
        RecorderActivity rec = openFromList("Shared");

        rec.findViewById(R.id.ivShare).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Copy puts the live's play URL on the clipboard, shows a toast and closes the sheet.
        sheet.findViewById(R.id.iv_copy).performClick();
        assertEquals("复制成功", toast());
        assertFalse(sheet.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(live.getPlayurl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The share sheet is the same dialog each time, so sheet still holds its buttons.
        rec.findViewById(R.id.ivShare).performClick();
        sheet.findViewById(R.id.iv_wechat).performClick();
        waitUntil(() -> sent.size() == 1);
        rec.findViewById(R.id.ivShare).performClick();
        sheet.findViewById(R.id.iv_circle).performClick();
        waitUntil(() -> sent.size() == 2);
        // The friend button sends to a chat session and the circle button to the timeline. Each
        // sends a webpage message with the play URL, the live's title and a thumbnail.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        for (SendMessageToWX.Req req : sent) {
            assertEquals(live.getPlayurl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("Shared", req.message.title);
            assertNotNull(req.message.thumbData);
        }
    }

    // ---------------------------------------------------------------- the user's way in

    private void createLive(String title, String cover) {
        // Creates a free portrait live with a fixed future start and no end time, and stores the
        // result in live for later checks.
        live = createLive(new CreateLiveParamsBuilder(app).putTitle(title).putCover(cover)
                .putStartTime("2030-01-01 10:00").putEndTime("").putAddress("Hall 2").putWatchType(WatchType.FREE)
                .putScreenDisplayDirection(ScreenOrientation.PORTRAIT).build());
    }

    private RecorderActivity openLive(String title) {
        // Sign-in goes through the screens, and the id it returns becomes uid.
        uid = signInOnScreen();
        createLive(title, "");
        return openFromList(title);
    }

    /** A live a viewer commented on before the host opened it, open on the push screen once the comment shows. */
    private RecorderActivity openChat(String title, String nickname, String comment) throws Exception {
        // The viewer account is made on the server before the host signs in, so the host is the
        // one left signed in on the device.
        viewer = server.createAccount(newPhone(), "secret1", false, false, false);
        uid = signInOnScreen();
        createLive(title, "");
        // The comment is posted before the host opens the screen, so it has to arrive as history.
        post(viewer, "msg", comment, "{\"exct\":{\"nk\":\"" + nickname + "\"}}");
        RecorderActivity rec = openFromList(title);
        // The row text is the nickname, a space, then the comment, as the screen formats it.
        waitUntil(() -> chat(rec).contains(nickname + " " + comment));
        return rec;
    }

    /** Home, a tap on the live's row, and the push screen it opens, loaded. */
    private RecorderActivity openFromList(String title) {
        Intent next = tapLiveRow(title);
        // The row must lead to the camera push screen and not to another kind of screen.
        assertEquals(RecorderActivity.class.getName(), next.getComponent().getClassName());
        RecorderActivity rec = start(RecorderActivity.class, next);
        // The screen's loading dialog has closed once the live's details are in.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return rec;
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // for leave().
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    // ---------------------------------------------------------------- what the user sees

    private List<String> chat(RecorderActivity rec) {
        RecyclerView list = rec.findViewById(R.id.recycyerMsg);
        // The list is laid out first, because only laid-out rows have holders to read.
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The text is trimmed, so rows compare as "nickname text".
            rows.add(((TextView) row.findViewById(R.id.tvContent)).getText().toString().trim());
        }
        return rows;
    }

    /** A finger on the view: pressed while the click runs, as a touch delivers it. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    // ---------------------------------------------------------------- the server and the SDKs

    private String uploadCover() throws Exception {
        // Uploads a 160 by 90 picture and returns the image value from the server's reply, which
        // is then used as the live's cover.
        return answer(RetrofitManager.uploadCover(app, picture(160, 90))).getData().getImg();
    }

    /** Another user's message, sent to the message backend over HTTP. */
    private void post(String userid, String type, String message, String userdata) throws Exception {
        JsonObject body = new JsonObject();
        // The message is URL-encoded inside the JSON body, so a space goes out as "+" and other
        // characters as percent escapes. userdata goes in as raw JSON.
        body.addProperty("message", URLEncoder.encode(message, "UTF-8"));
        body.addProperty("userdata", userdata);
        // The channel is the live's vid, and the sender and type go in the query. The types used
        // here are msg, gift and system.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "client/msg/send?channel=" + live.getVid()
                + "&userid=" + userid + "&type=" + type).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        JsonObject reply = JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        // A retval of "ok" means the backend accepted the message.
        assertEquals("ok", reply.get("retval").getAsString());
    }

    private JsonArray history() throws Exception {
        // Fetches the saved chat messages for this live from retinfo.msgs in the reply.
        URL url = new URL(server.baseUrl() + "client/msg/history?type=msg&channel=" + live.getVid());
        return JsonParser.parseString(read(url.openStream())).getAsJsonObject()
                .getAsJsonObject("retinfo").getAsJsonArray("msgs");
    }

    /** WeChat on the device: it takes every request. */
    private static IWXAPI weChat(List<SendMessageToWX.Req> sent) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // isWXAppInstalled answers true, and sendReq records the request and reports
                    // success. Any other boolean method returns false, and any other method
                    // returns null.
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

    private static Object state(Object owner, String name) throws Exception {
        // Reads a field by name through field(), looked up on the owner's runtime class, so
        // private streamer state can be checked.
        return field(owner.getClass(), name).get(owner);
    }
}
