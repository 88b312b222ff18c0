/*
 * Exercises creating, finding, joining, hosting and running meetings along two paths. User actions
 * are clicks on the screens. Setup and server-side checks (newMeeting, start, status, members)
 * call the app's RetrofitManager directly through answer. Before the screens are used, the RTC
 * engine held by MeetingActivity's manager is swapped for EngineLog, which records each call as a
 * short string. The manager's private event handler is read by reflection so the test can deliver
 * engine callbacks itself. Lists are laid out with fit before their row texts are read, and later
 * results are awaited with waitUntil, awaitToast, settled or dialog.
 */
package com.brivatix.sqk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sqk.activity.CreateMeetActivity;
import com.brivatix.sqk.activity.EnterMeetingActivity;
import com.brivatix.sqk.activity.EnterMeetingVisitorActivity;
import com.brivatix.sqk.activity.GuideActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.MeetingActivity;
import com.brivatix.sqk.fragment.MeetingListFragment;
import com.brivatix.sqk.manger.MeetingManager;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.bean.MeetingInfo;
import com.brivatix.sqk.network.bean.TouristJoinMeetingInfo;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.MeetAction;
import com.brivatix.sqk.network.bean.enums.MeetStatus;
import com.brivatix.sqk.network.builder.CreateMeetingParamsBuilder;
import com.brivatix.sqk.network.builder.MeetingParamsBuilder;
import com.brivatix.sqk.network.builder.RequestListParamsBuilder;
import com.brivatix.sqk.network.cache.LoginCache;
import com.brivatix.sqk.uilibrary.view.Loading;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D6: creating, finding, joining, hosting and running meetings. */
public class MeetingTest extends AppHarness {

    /**
     * The keys come from MeetingActivity's companion, so intents built here use the same extras
     * the activity reads.
     */
    private static final String KEY_ID = MeetingActivity.Companion.getKEY_ID();
    private static final String KEY_IS_ANCHOR = MeetingActivity.Companion.getKEY_IS_ANCHOR();
    private static final String KEY_UID = MeetingActivity.Companion.getKEY_UID();

    @Test
    public void createdMeetingReachesServerAndMyMeetings() throws Exception {
        signIn(true, false, false);
        // The home screen's meeting list is kept for the whole test. It first shows the empty-list
        // text and is checked again after the meeting is created.
        RecyclerView myMeetings = list(launch(MainActivity.class), MeetingListFragment.class);
        waitUntil(() -> texts(myMeetings).contains("您还没有创建过会议"));

        CreateMeetActivity create = launch(CreateMeetActivity.class);
        pickCover(create);
        this.<EditText>view(create, R.id.et_meet_name).setText("周会");
        // onTimeSelect is called directly with a time one hour ahead, so the picker is bypassed.
        create.onTimeSelect(new Date(System.currentTimeMillis() + 3600_000), null);
        button(create, "创建会议").performClick();

        // Success shows a toast and finishes the create screen. The list kept from the home screen
        // then has to refresh and show the new name.
        awaitToast("创建成功");
        assertTrue(create.isFinishing());
        waitUntil(() -> texts(myMeetings).contains("周会"));
    }

    @Test
    public void createMeetingChecksTitleCoverAndStartTime() throws Exception {
        signIn(true, false, false);
        CreateMeetActivity create = launch(CreateMeetActivity.class);
        View submit = button(create, "创建会议");

        // Validation marks a missing field by starting an animation on it, checked in the order
        // name, cover, start time. Each following step fills the field just flagged.
        submit.performClick();
        assertNotNull(view(create, R.id.et_meet_name).getAnimation());

        this.<EditText>view(create, R.id.et_meet_name).setText("周会");
        submit.performClick();
        assertNotNull(view(create, R.id.iv_meet_cover).getAnimation());

        pickCover(create);
        view(create, R.id.tv_meet_start_time).performClick();
        // Confirming the picker without changing it gives a time that is not after now. The
        // warning dialog appears and the time stays unset, so the next submit flags
        // tv_meet_start_time.
        textView(create.getWindow().getDecorView(), "确定").performClick();
        assertNotNull(dialog("会议开始时间应大于当前时间\n请重新选择"));

        submit.performClick();
        assertNotNull(view(create, R.id.tv_meet_start_time).getAnimation());
        assertFalse(create.isFinishing());
        // An empty list on the server shows that no failed attempt created a meeting.
        assertTrue(answer(RetrofitManager.getMeetingList(app, listParams())).getData().getData().isEmpty());
    }

    @Test
    public void joinByIdOpensStartedMeetingAsParticipant() {
        signIn(true, false, false);
        String id = newMeeting("周会");
        // The meeting is started through the API, because joining by id needs a started meeting.
        start(id);
        EnterMeetingActivity enter = launch(EnterMeetingActivity.class);

        this.<EditText>view(enter, R.id.et_meeting_id).setText(id);
        button(enter, "加入会议").performClick();

        Intent meeting = nextStarted();
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(id, meeting.getStringExtra(KEY_ID));
        // The default is true, so passing requires an explicit false in the intent.
        assertFalse(meeting.getBooleanExtra(KEY_IS_ANCHOR, true));
    }

    @Test
    public void joinByIdRefusesEmptyUnknownAndNotStarted() {
        signIn(true, false, false);
        String id = newMeeting("周会");
        EnterMeetingActivity enter = launch(EnterMeetingActivity.class);
        EditText meetingId = view(enter, R.id.et_meeting_id);
        View join = button(enter, "加入会议");

        // Empty input is refused locally and its toast is read at once. The not-started and
        // unknown-id refusals come from the server and are awaited. Prefixing "1" turns the real
        // id into one that does not exist.
        join.performClick();
        assertEquals("请输入参会ID", toast());
        meetingId.setText(id);
        join.performClick();
        awaitToast("会议未开始");
        meetingId.setText("1" + id);
        join.performClick();
        awaitToast("会议不存在");
        assertNull(shadowOf(app).getNextStartedActivity());

        // A MeetingActivity launched without an id finishes itself and raises its own toast.
        assertTrue(launch(MeetingActivity.class).isFinishing());
        awaitToast("ID不能为空！");
    }

    @Test
    public void visitorJoinsWithoutAccountAndEntersTheChannel() {
        signIn(true, false, false);
        String id = newMeeting("周会");
        start(id);
        // The host's session is saved for members() before clear() logs out, so the visitor path
        // runs with no account.
        String host = LoginCache.getInstance(app).getSessionId();
        LoginCache.getInstance(app).clear();

        GuideActivity guide = launch(GuideActivity.class);
        view(guide, R.id.tvEnterMeeting).performClick();
        EnterMeetingVisitorActivity enter = launch(EnterMeetingVisitorActivity.class, nextStarted());
        this.<EditText>view(enter, R.id.et_user_name).setText("访客甲");
        this.<EditText>view(enter, R.id.etMeetingId).setText(id);
        view(enter, R.id.tvEnterMeeting).performClick();

        assertEquals("加入会议成功", toast());
        Intent next = nextStarted();
        int uid = next.getIntExtra(KEY_UID, 0);
        // The uid given to the visitor has ten decimal digits.
        assertEquals(10, String.valueOf(uid).length());
        MeetingActivity meeting = launch(MeetingActivity.class, next);
        EngineLog engine = engine(meeting);
        TextView button = view(meeting, R.id.tvMeeting);
        // EngineLog is installed after launch, so the list holds only the calls made from this
        // click on: the single join, with the meeting id as channel and the uid from the intent.
        button.performClick();
        assertEquals(Arrays.asList("join " + id + " " + uid), engine.calls);
        assertEquals("退出会议", button.getText().toString());
        // The count is asked with the host's session, which is not in the meeting, so the question
        // does not change it.
        assertEquals("1", members(id, host));

        // Back leaves the channel. The member count returns to 0 and no other screen is started.
        meeting.onBackPressed();
        awaitToast("结束会议，直接退出。");
        assertTrue(meeting.isFinishing());
        assertEquals("0", members(id, host));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void myMeetingsOpensTheMeetingAsHost() {
        signIn(true, false, false);
        String id = newMeeting("周会");
        RecyclerView myMeetings = list(launch(MainActivity.class), MeetingListFragment.class);
        waitUntil(() -> texts(myMeetings).contains("周会"));

        // Opening a row of the user's own meetings passes KEY_IS_ANCHOR true; its default here is
        // false.
        myMeetings.getChildAt(0).performClick();

        Intent meeting = nextStarted();
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(id, meeting.getStringExtra(KEY_ID));
        assertTrue(meeting.getBooleanExtra(KEY_IS_ANCHOR, false));
    }

    @Test
    public void hostStartsAndEndsTheMeeting() {
        String uid = signIn(true, false, false);
        String id = newMeeting("周会");
        MeetingActivity meeting = launch(MeetingActivity.class, meetingIntent(id, true));
        EngineLog engine = engine(meeting);
        TextView button = view(meeting, R.id.tvMeeting);

        // The host's first tap starts the meeting on the server (status "1") and joins the
        // channel. settled waits for the loading dialog to close before checking.
        button.performClick();
        settled();
        assertEquals("1", status(id));
        assertEquals("结束会议", button.getText().toString());
        assertTrue(engine.calls.contains("join " + id + " " + uid));

        // The host's second tap ends the meeting: status "0", a leave call, and the screen
        // finishes.
        button.performClick();
        settled();
        assertTrue(meeting.isFinishing());
        assertEquals("0", status(id));
        assertTrue(engine.calls.contains("leave"));
    }

    @Test
    public void participantJoinsAndLeavesWithoutEndingTheMeeting() {
        signIn(true, false, false);
        String host = LoginCache.getInstance(app).getSessionId();
        String id = newMeeting("周会");
        start(id);
        // The host's session is saved first, because signIn replaces it with a second user who
        // joins as a participant.
        String uid = signIn(false, false, false);
        MeetingActivity meeting = launch(MeetingActivity.class, meetingIntent(id, false));
        EngineLog engine = engine(meeting);
        TextView button = view(meeting, R.id.tvMeeting);

        button.performClick();
        // The join request answers later, so the test polls the member count until it reads "1".
        waitUntil(() -> "1".equals(members(id, host)));
        assertEquals("退出会议", button.getText().toString());
        assertTrue(engine.calls.contains("join " + id + " " + uid));

        button.performClick();
        awaitToast("结束会议，直接退出。");
        assertTrue(meeting.isFinishing());
        assertEquals("0", members(id, host));
        // A participant leaving does not end the meeting, so its status stays "1".
        assertEquals("1", status(id));
    }

    @Test
    public void meetingControlsAndParticipantTiles() throws Exception {
        signIn(true, false, false);
        String id = newMeeting("周会");
        MeetingActivity meeting = launch(MeetingActivity.class, meetingIntent(id, true));
        EngineLog engine = engine(meeting);
        view(meeting, R.id.tvMeeting).performClick();
        settled();
        // The new account's id and the visitor's uid are parsed as RTC uids below. The visitor
        // joins through the API without a session.
        String guest = server.createAccount(newPhone(), "secret1", false, false, false);
        TouristJoinMeetingInfo visitor = answer(RetrofitManager.touristJoinMeeting(app, new MeetingParamsBuilder(app)
                .excludeSession().putMeetId(id).putNickName("访客乙").putMeetAction(MeetAction.JOIN).build())).getData();

        // The log is cleared so only the three control taps are recorded, in tap order.
        engine.calls.clear();
        view(meeting, R.id.liveMuteCb).performClick();
        view(meeting, R.id.liveCamera).performClick();
        view(meeting, R.id.liveSwitchCameraCb).performClick();
        assertEquals(Arrays.asList("mic muted true", "camera muted true", "switch camera"), engine.calls);

        IRtcEngineEventHandler rtc = rtcHandler(meeting);
        RecyclerView tiles = view(meeting, R.id.recyclerView);
        rtc.onUserJoined(Integer.parseInt(guest), 0);
        rtc.onFirstRemoteVideoDecoded(Integer.parseInt(guest), 640, 480, 0);
        // A first decoded remote video must request a new layout of the tiles.
        assertTrue(tiles.isLayoutRequested());
        rtc.onUserJoined(Integer.parseInt(visitor.getUid()), 0);
        // A registered user's tile is labelled "用户" plus the id, and a visitor's tile shows the
        // nickname.
        waitUntil(() -> texts(tiles).containsAll(Arrays.asList("用户" + guest, "访客乙")));

        ViewGroup big = view(meeting, R.id.flBigContainer);
        // Clicking a tile moves that user's video into the big container, whose child is tagged
        // with the uid. Muting that user's video shows llCloseCamera.
        tile(tiles, "用户" + guest).performClick();
        assertEquals(Integer.parseInt(guest), big.getChildAt(0).getTag());
        rtc.onUserMuteVideo(Integer.parseInt(guest), true);
        assertEquals(View.VISIBLE, view(meeting, R.id.llCloseCamera).getVisibility());

        IRtcEngineEventHandler.AudioVolumeInfo speaker = new IRtcEngineEventHandler.AudioVolumeInfo();
        speaker.uid = Integer.parseInt(visitor.getUid());
        speaker.volume = 25;
        // Volume 25 shows the speaking icon and 24 hides it, so the threshold lies between the
        // two. fit runs after each report so the rows are rebound before they are read.
        rtc.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{speaker}, 25);
        fit(tiles);
        assertEquals(View.VISIBLE, tile(tiles, "访客乙").findViewById(R.id.ivVoice).getVisibility());
        speaker.volume = 24;
        rtc.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{speaker}, 24);
        fit(tiles);
        assertEquals(View.GONE, tile(tiles, "访客乙").findViewById(R.id.ivVoice).getVisibility());

        // When the user in the big container goes offline, its tag is cleared, the closed-camera
        // cover is hidden and only the visitor's tile is left.
        rtc.onUserOffline(Integer.parseInt(guest), 0);
        fit(tiles);
        assertNull(big.getChildAt(0).getTag());
        assertEquals(View.GONE, view(meeting, R.id.llCloseCamera).getVisibility());
        assertEquals(Arrays.asList("访客乙"), texts(tiles));
    }

    // ---------------------------------------------------------------- the user's part

    /** Picks an image from the gallery through the cover dialog and waits for the upload. */
    private void pickCover(CreateMeetActivity create) throws Exception {
        view(create, R.id.iv_meet_cover).performClick();
        Dialog choice = dialog(null);
        waitUntil(() -> textView(choice.getWindow().getDecorView(), "本地相册") != null);
        textView(choice.getWindow().getDecorView(), "本地相册").performClick();
        // The gallery request is answered with RESULT_OK and a file Uri of a generated picture,
        // then the test waits for the upload toast.
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(789, 447))));
        awaitToast("上传成功");
    }

    /** Waits until the screen's request behind a loading spinner has answered. */
    private void settled() {
        // Polls until no Loading dialog is showing. If the spinner has not appeared yet, it
        // returns at once.
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof Loading && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    private void awaitToast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text does not satisfy
        // the wait once another has followed it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The shown dialog whose text includes the given one (any shown dialog for null). */
    private Dialog dialog(String text) {
        // If several shown dialogs match, the last one in getShownDialogs wins. With null, any
        // showing dialog other than Loading matches.
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (text == null ? !(d instanceof Loading)
                        : textView(d.getWindow().getDecorView(), text) != null)) {
                    found.set(d);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static Intent meetingIntent(String id, boolean anchor) {
        // An explicit component in the app's package. The anchor flag decides whether the screen
        // opens as host or as participant.
        return new Intent().setClassName("com.brivatix.sqk", MeetingActivity.class.getName())
                .putExtra(KEY_ID, id).putExtra(KEY_IS_ANCHOR, anchor);
    }

    /** Lays the list out at its width and as tall as its rows need. */
    private static void fit(View view) {
        // The width is kept exactly and the height may grow to at most 2000 px, so every row is
        // measured. Left and top stay as they were, and the bottom follows the measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + view.getMeasuredHeight());
    }

    /** The texts shown in a list's rows, in order. */
    private static List<String> texts(RecyclerView list) {
        // Laying the list out first makes its rows reflect the adapter's latest data before the
        // texts are collected.
        fit(list);
        return texts((View) list);
    }

    private static View tile(RecyclerView tiles, String name) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Returns the first row that contains the name and fails with an AssertionError if no
            // row does.
            if (textView(tiles.getChildAt(i), name) != null) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    // ---------------------------------------------------------------- the server's side, through the app's API

    private HashMap<String, String> listParams() {
        return new RequestListParamsBuilder(app).putPage(1).build();
    }

    /** A meeting of the signed-in user, starting in an hour; its id. */
    private String newMeeting(String name) {
        // The start time is sent as "yyyy-MM-dd HH:mm", one hour from now, so the server sees a
        // future time.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 3600_000));
        BaseResponse<MeetingInfo> created = answer(RetrofitManager.createMeeting(app, new CreateMeetingParamsBuilder(app)
                .putMeetingName(name).putCover(server.baseUrl() + "uploads/cover.jpg").putStartTime(start).build()));
        return created.getData().getMeet_id();
    }

    private void start(String id) {
        answer(RetrofitManager.startOrFinishMeeting(app,
                new MeetingParamsBuilder(app).putMeetId(id).putMeetStatus(MeetStatus.START).build()));
    }

    private String status(String id) {
        return answer(RetrofitManager.searchMeeting(app, new MeetingParamsBuilder(app).putMeetId(id).build()))
                .getData().getStatus();
    }

    /** How many are in the meeting, asked by one who is not in it (leaving changes nothing for them). */
    private String members(String id, String session) {
        // The parameters are built by hand so the asker's session goes in kk_s. Sending LEAVE for
        // someone not in the meeting changes nothing, and the answer's data map carries "members".
        // String.valueOf gives "null" if that key is missing.
        HashMap<String, String> params = new HashMap<>();
        params.put("kk_s", session);
        params.put("meet_id", id);
        params.put("status", MeetAction.LEAVE.getAction());
        return String.valueOf(((Map<?, ?>) answer(RetrofitManager.joinOrLeaveMeeting(app, params)).getData()).get("members"));
    }

    // ---------------------------------------------------------------- the RTC engine

    /** The handler the meeting gave the engine, to deliver the engine's reports. */
    private static IRtcEngineEventHandler rtcHandler(MeetingActivity meeting) throws Exception {
        // mRtcEventHandler is private to MeetingManager and is read by reflection through the
        // harness's field helper.
        return (IRtcEngineEventHandler) field(MeetingManager.class, "mRtcEventHandler").get(meeting.getMMeetingManager());
    }

    private static EngineLog engine(MeetingActivity meeting) {
        EngineLog engine = new EngineLog();
        // The engine is swapped through the manager's setter. Calls made before the swap went to
        // the previous engine and are not recorded.
        meeting.getMMeetingManager().setMRtcEngine(engine);
        return engine;
    }

    /** Takes the engine's place in a meeting and notes what the app asks of it. */
    private static final class EngineLog extends RtcEngine {
        /**
         * Every overridden method adds one entry here and returns 0.
         */
        final List<String> calls = new ArrayList<>();

        private int note(String call) {
            calls.add(call);
            return 0;
        }

        @Override public int enableVideo() { return note("enableVideo"); }
        @Override public int setVideoProfile(int profile, boolean swap) { return note("profile"); }
        @Override public int enableAudioVolumeIndication(int interval, int smooth) { return note("volume"); }
        /**
         * A join is recorded as the channel followed by the uid, which is the form the tests
         * compare against.
         */
        @Override public int joinChannel(String token, String channel, String info, int uid) { return note("join " + channel + " " + uid); }
        @Override public int leaveChannel() { return note("leave"); }
        @Override public int setupLocalVideo(VideoCanvas local) { return note("local"); }
        @Override public int setupRemoteVideo(VideoCanvas remote) { return note("remote " + remote.uid); }
        @Override public int startPreview() { return note("preview"); }
        @Override public int muteLocalAudioStream(boolean muted) { return note("mic muted " + muted); }
        @Override public int muteLocalVideoStream(boolean muted) { return note("camera muted " + muted); }
        @Override public int switchCamera() { return note("switch camera"); }
    }
}
