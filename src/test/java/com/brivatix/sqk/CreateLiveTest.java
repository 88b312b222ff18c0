/*
 * Drives CreateLiveActivity against the local server. It fills the form, picks a cover and a start
 * time through the real widgets, submits, and then asks the server's live list what was or was not
 * created. Events is registered on the default EventBus to count list-refresh posts, and the
 * @After method unregisters it so no subscriber outlives a test. The three signIn flags choose
 * privileges: the second one decides whether a paid live is accepted.
 */
package com.brivatix.sqk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivatix.sqk.activity.CreateLiveActivity;
import com.brivatix.sqk.common.event.RefreshLiveListEvent;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.VideoInfo;
import com.brivatix.sqk.network.bean.enums.LiveLimit;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.brivatix.sqk.uilibrary.view.CNYEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: creating a live broadcast, its form checks and the server's refusal. */
public class CreateLiveTest extends AppHarness {

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(RefreshLiveListEvent event) {
            // Each refresh event is kept, so a test can assert exactly how many were posted.
            posted.add(event);
        }
    }

    private final Events events = new Events();

    @After
    public void unregister() {
        // Only the paid-live test registers, so the guard skips the others.
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void createsAPaidLiveWithCoverAndPickedTime() throws Exception {
        // The second privilege is the one the refusal test lacks, so it is what allows a paid
        // live.
        signIn(false, true, false);
        EventBus.getDefault().register(events);
        CreateLiveActivity activity = launch(CreateLiveActivity.class);

        activity.findViewById(R.id.iv_live_cover).performClick();
        pickCover(activity);
        // The cover upload must succeed before the form is filled.
        assertEquals("封面上传成功", toast());

        this.<TextView>view(activity, R.id.et_live_name).setText("春季发布会");
        this.<TextView>view(activity, R.id.et_live_address).setText("会展中心");
        // The label text is compared with the server's start time later, so the label and the
        // stored value must use the same format.
        String time = pickLaterTime(activity);
        activity.findViewById(R.id.rb_live_permission_paid).performClick();
        // Choosing paid reveals the price group.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_price).getVisibility());
        this.<TextView>view(activity, R.id.et_live_price).setText("12.5");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals("创建成功", toast());
        // A successful create shows its toast, finishes the screen and posts exactly one refresh
        // event.
        assertTrue(activity.isFinishing());
        assertEquals(1, events.posted.size());
        List<LiveInfo> lives = lives();
        assertEquals(1, lives.size());
        LiveInfo live = lives.get(0);
        assertEquals("春季发布会", live.getTitle());
        assertEquals(time, live.getStartTime());
        assertEquals(LiveLimit.PAID, live.getLimit());
        assertTrue(live.getCover(), live.getCover().startsWith(server.baseUrl() + "uploads/"));
        VideoInfo info = answer(WebRetrofitManager.getVideoInfo(app, live.getVid(), new LiveParamsBuilder(app).build())).getData();
        assertEquals("会展中心", info.getAddress());
        // The typed 12.5 comes back from the server formatted to two decimals, as 12.50.
        assertEquals("12.50", info.getPayMoney());
    }

    @Test
    public void formChecksStopTheSubmit() {
        signIn(false, true, true);
        CreateLiveActivity activity = launch(CreateLiveActivity.class);
        View confirm = activity.findViewById(R.id.btn_confirm);

        // Submitting an empty form vibrates for 100 ms and opens no dialog.
        confirm.performClick();
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(ShadowDialog.getLatestDialog());
        this.<TextView>view(activity, R.id.et_live_name).setText("发布会");
        // With only a name, the default start time is not later than now, so a dialog asks for a
        // new time.
        confirm.performClick();
        TextView dialogTitle = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("直播开始时间应大于当前时间\n请重新选择", dialogTitle.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        pickLaterTime(activity);
        this.<TextView>view(activity, R.id.et_live_address).setText("会展中心");
        activity.findViewById(R.id.rb_live_permission_paid).performClick();
        // A price of 0 is refused by a toast.
        this.<TextView>view(activity, R.id.et_live_price).setText("0");
        confirm.performClick();
        assertEquals("金额不能小于0", toast());
        this.<TextView>view(activity, R.id.et_live_price).setText("5000.01");
        // An amount above 5000 is not accepted, so the field stays empty.
        assertEquals("", text(activity, R.id.et_live_price));

        // Switching to password mode hides the price group and shows the password group.
        activity.findViewById(R.id.rb_live_permission_password).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.group_price).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_password).getVisibility());
        confirm.performClick();
        assertEquals("请输入密码", toast());
        this.<TextView>view(activity, R.id.et_live_password).setText("123");
        confirm.performClick();
        // A missing password and then a three-digit one are both refused; it must be 4 characters.
        assertEquals("密码必须为4位", toast());

        assertTrue(lives().isEmpty());
        // None of the refused submits created a live or closed the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidLiveWithoutThePrivilegeIsRefused() {
        // No privileges at all, so the server, not the form, must refuse the paid live.
        signIn(false, false, false);
        CreateLiveActivity activity = launch(CreateLiveActivity.class);
        this.<TextView>view(activity, R.id.et_live_name).setText("发布会");
        this.<TextView>view(activity, R.id.et_live_address).setText("会展中心");
        pickLaterTime(activity);
        activity.findViewById(R.id.rb_live_permission_paid).performClick();
        this.<TextView>view(activity, R.id.et_live_price).setText("20");
        activity.findViewById(R.id.btn_confirm).performClick();

        // The server's refusal reason is appended to the failure toast, and the screen stays open.
        assertEquals("创建失败:没有创建付费直播的权限", toast());
        assertFalse(activity.isFinishing());
        assertTrue(lives().isEmpty());
    }

    @Test
    public void moneyFieldsTakeAmountsAsTyped() {
        signIn(false, true, false);
        CreateLiveActivity activity = launch(CreateLiveActivity.class);
        EditText price = view(activity, R.id.et_live_price);
        price.getText().insert(0, "1..2");
        price.getText().append("123");
        price.getText().replace(1, 3, "4");
        // The field's filter drops the malformed parts of these edits, and the text ends as 14.
        assertEquals("14", price.getText().toString());
        price.setText("100");
        price.getText().insert(0, "6");
        // A leading 6 would make 6100, above the 5000 cap, so the insert is rejected and the text
        // stays 100.
        assertEquals("100", price.getText().toString());

        // Built directly and added to the content view so it sits in a real window like the form's
        // own fields.
        CNYEditText yuan = new CNYEditText(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(yuan);
        long[] fen = new long[1];
        yuan.addOnCNYChangeListener(f -> fen[0] = f);
        // split("") gives single characters, so the amount is typed key by key.
        for (String key : "19.99".split("")) {
            yuan.getText().append(key);
        }
        // The listener reports fen, the hundredth unit: 19.99 becomes 1999.
        assertEquals(1999, fen[0]);
        // A leading point is rejected, so the text is unchanged.
        yuan.getText().insert(0, ".");
        assertEquals("19.99", yuan.getText().toString());
    }

    /** "本地相册" in the cover dialog, then the system picker answers with a picture file. */
    private void pickCover(CreateLiveActivity activity) throws Exception {
        // Row 1 is the gallery entry, and the picker request it starts is answered with a 1200 x
        // 900 picture file.
        clickRow(activity, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(1200, 900))));
    }

    /** Opens the start-time picker, turns its first wheel one step on and confirms; returns the label shown. */
    private String pickLaterTime(CreateLiveActivity activity) {
        TextView label = view(activity, R.id.tv_live_start_time);
        label.performClick();
        // The idle lets the picker view appear.
        idle(100);
        // The picker is taken as the second child of the container.
        ViewGroup picker = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cl)).getChildAt(1);
        NumberPicker wheel = first(picker, NumberPicker.class);
        // A down and up DPAD_DOWN pair turns the first wheel one step.
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // One second of looper time runs the wheel's scroll animation, and computeScroll settles
        // it.
        idle(1000);
        wheel.computeScroll();
        // Every text view reading the confirm text is clicked.
        for (TextView button : all(picker, TextView.class)) {
            if ("确定".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        // The label now shows the picked time.
        return label.getText().toString();
    }

    /**
     * Returns the first match in a depth-first, parent-before-children walk, or null when there is
     * none.
     */
    private static <V extends View> V first(View root, Class<V> type) {
        List<V> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // The walk does not descend into a NumberPicker, so the wheel's own inner text views are
        // never taken for the confirm button.
        if (root instanceof ViewGroup && !(root instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private List<LiveInfo> lives() {
        // The outer getData is the response body and the inner one is the signed-in user's list of
        // lives.
        return answer(RetrofitManager.getLiveList(app, new LiveParamsBuilder(app).build())).getData().getData();
    }
}
