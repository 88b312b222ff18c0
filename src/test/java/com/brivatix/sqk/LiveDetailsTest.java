/*
 * Robolectric tests that create one live on the test server, open its details screen from the home
 * live list, and check statistics, editing and deletion against what the server returns
 * afterwards. Events is registered on the default EventBus before each test and unregistered
 * after, so its list holds only that test's UpdateLiveEvent and DeleteLiveEvent posts, in order.
 * Viewers are simulated with plain HTTP GETs to the server's join and leave paths. Saved state is
 * read back with getVideoInfo through answer. openDetails taps the first row, which works because
 * each test creates exactly one live.
 */
package com.brivatix.sqk;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sqk.activity.EditLiveActivity;
import com.brivatix.sqk.activity.LiveDetailsActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.adapter.RegionsLiveListAdapter;
import com.brivatix.sqk.fragment.LiveListFragment;
import com.brivatix.sqk.common.event.DeleteLiveEvent;
import com.brivatix.sqk.common.event.UpdateLiveEvent;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.VideoInfo;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.ResponseStatus;
import com.brivatix.sqk.network.bean.enums.ScreenOrientation;
import com.brivatix.sqk.network.bean.enums.WatchType;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C2 live statistics, C3 editing a live and C4 deleting it, from the details screen of the live list. */
public class LiveDetailsTest extends AppHarness {

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(UpdateLiveEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(DeleteLiveEvent event) {
            posted.add(event);
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty every time.
     */
    private final Events events = new Events();

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void showsTheStatisticsTheServerRecorded() throws Exception {
        signIn(false, false, false);
        // Three viewers join and v2 leaves, giving a peak of 3 concurrent viewers and 3 watches.
        // The terminal split is android 2 (v1, v3) and ios 1. Playback watches stay 0.
        LiveInfo live = createLive(WatchType.FREE, null);
        join(live, "v1", "android");
        join(live, "v2", "ios");
        join(live, "v3", "android");
        get("client/user/leave?channel=" + live.getVid() + "&userid=v2");

        LiveDetailsActivity details = openDetails();
        // The peak-viewer field is the signal that the statistics have loaded. The other fields
        // are read straight after it.
        waitUntil(() -> "3".contentEquals(this.<TextView>view(details, R.id.tv_max_bingfa).getText()));
        assertEquals("3", this.<TextView>view(details, R.id.tv_live_watch_count).getText().toString());
        assertEquals("0", this.<TextView>view(details, R.id.tv_play_watch_count).getText().toString());
        assertEquals(live.getTitle(), this.<TextView>view(details, R.id.tv_live_title).getText().toString());

        IPieDataSet terminals = this.<PieChart>view(details, R.id.pie_chart).getData().getDataSet();
        assertEquals(2, terminals.getEntryCount());
        // The pie lists android first, and only its label is checked; the second slice must hold
        // the single ios viewer.
        PieEntry android = terminals.getEntryForIndex(0);
        assertEquals("android", android.getLabel());
        assertEquals(2f, android.getValue(), 0f);
        assertEquals(1f, terminals.getEntryForIndex(1).getValue(), 0f);

        RecyclerView regions = view(details, R.id.regions_recycler_view);
        assertEquals(View.VISIBLE, regions.getVisibility());
        RegionsLiveListAdapter adapter = (RegionsLiveListAdapter) regions.getAdapter();
        // All three viewers fall into one region row, whose count must be 3.
        assertEquals("127.0.0.1", adapter.getData().get(0).getRegion());
        assertEquals(3, adapter.getData().get(0).getWatchCount());

        // The points of the first line data set are summed, so the 3 viewers must be counted once
        // across the time axis, however they are spread.
        float watchers = 0;
        LineChart line = view(details, R.id.line_chart);
        for (int i = 0; i < line.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            Entry point = line.getData().getDataSetByIndex(0).getEntryForIndex(i);
            watchers += point.getY();
        }
        assertEquals(3f, watchers, 0f);
    }

    @Test
    public void editShowsThePriceAndSavesTheChanges() {
        signIn(false, true, false);
        // The price goes in as "1250" and the form shows "12.50", i.e. divided by 100 with two
        // decimals. The price field can't be edited.
        LiveInfo live = createLive(WatchType.PAID, "1250");
        LiveDetailsActivity details = openDetails();
        details.findViewById(R.id.ib_edit).performClick();
        EditLiveActivity edit = launch(EditLiveActivity.class, nextStarted());
        TextView name = view(edit, R.id.et_live_name);
        waitUntil(() -> live.getTitle().contentEquals(name.getText()));
        // The paid live was created in landscape, so these two labels must be the checked ones,
        // and every shown button is disabled.
        assertEquals(Arrays.asList("横屏", "付费"), shownChoices(edit));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.group_price).getVisibility());
        TextView price = view(edit, R.id.et_live_price);
        assertEquals("12.50", price.getText().toString());
        assertFalse(price.isEnabled());

        // Only the name and address are changed. After saving, the server must still keep the
        // original start time and price.
        name.setText("改期发布会");
        this.<TextView>view(edit, R.id.et_live_address).setText("二号馆");
        edit.findViewById(R.id.btn_confirm).performClick();

        assertEquals("保存成功", toast());
        assertTrue(edit.isFinishing());
        // The event names the edited live, and the details screen refreshes its title from it.
        UpdateLiveEvent event = (UpdateLiveEvent) events.posted.get(0);
        assertEquals(live.getVid(), event.getVid());
        waitUntil(() -> "改期发布会".contentEquals(this.<TextView>view(details, R.id.tv_live_title).getText()));
        VideoInfo saved = videoInfo(live).getData();
        assertEquals("改期发布会", saved.getName());
        assertEquals("二号馆", saved.getAddress());
        assertEquals(live.getStartTime(), saved.getStartTime());
        assertEquals("12.50", saved.getPayMoney());
    }

    @Test
    public void editShowsThePasswordOfAPasswordLive() {
        signIn(false, false, true);
        // Password lives are created in portrait, so the portrait and password buttons are the
        // ones checked. Price is hidden and the password is read-only.
        createLive(WatchType.PASSWORD, "2468");
        LiveDetailsActivity details = openDetails();
        details.findViewById(R.id.ib_edit).performClick();
        EditLiveActivity edit = launch(EditLiveActivity.class, nextStarted());
        TextView password = view(edit, R.id.et_live_password);
        waitUntil(() -> "2468".contentEquals(password.getText()));
        assertEquals(Arrays.asList("竖屏", "密码"), shownChoices(edit));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.group_password).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.group_price).getVisibility());
        assertFalse(password.isEnabled());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheLive() {
        signIn(false, false, false);
        LiveInfo live = createLive(WatchType.FREE, null);
        LiveDetailsActivity details = openDetails();

        details.findViewById(R.id.ib_delete).performClick();
        // The left button closes the question without deleting, so the server still answers "ok"
        // for the live afterwards.
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("确定删除直播？", question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertEquals("ok", retval(videoInfo(live)));

        // A second delete is confirmed with the right button: it toasts, finishes the screen and
        // posts one DeleteLiveEvent. The server then reports the live as missing.
        details.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("删除成功", toast());
        assertTrue(details.isFinishing());
        assertEquals(live.getVid(), ((DeleteLiveEvent) events.posted.get(0)).getVid());
        assertEquals("直播不存在", videoInfo(live).getErrorStr());
    }

    @Test
    public void deletingALiveAlreadyGoneShowsTheReason() {
        signIn(false, false, false);
        LiveInfo live = createLive(WatchType.FREE, null);
        LiveDetailsActivity details = openDetails();
        // The live is deleted behind the screen's back first, so confirming in the UI gets the
        // server's error text as a toast. The screen stays open and no event is posted.
        answer(WebRetrofitManager.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));

        details.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("直播不存在", toast());
        assertFalse(details.isFinishing());
        assertTrue(events.posted.isEmpty());
    }

    /** The checked texts among the edit form's shown orientation and watch type buttons, none of which can be tapped. */
    private static List<String> shownChoices(EditLiveActivity edit) {
        List<String> checked = new ArrayList<>();
        // Both radio groups are scanned. Hidden buttons are skipped, and each shown button must be
        // disabled, checked or not.
        for (int id : new int[]{R.id.rg_live_screen_orientation, R.id.rg_live_permission}) {
            RadioGroup group = view(edit, id);
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                if (button.isShown()) {
                    assertFalse(button.isEnabled());
                    if (button.isChecked()) {
                        checked.add(button.getText().toString());
                    }
                }
            }
        }
        return checked;
    }

    /** The home screen's live list, its only row's details button, then the details screen it starts. */
    private LiveDetailsActivity openDetails() {
        RecyclerView list = list(launch(MainActivity.class), LiveListFragment.class);
        // Waits for a laid-out first row carrying the details button, not just for data.
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.btn_details) != null);
        list.getChildAt(0).findViewById(R.id.btn_details).performClick();
        Intent next = nextStarted();
        assertEquals(LiveDetailsActivity.class.getName(), next.getComponent().getClassName());
        return launch(LiveDetailsActivity.class, next);
    }

    private LiveInfo createLive(WatchType type, String value) {
        // The start time is 24 h from now, in minutes, in the default locale, so the live is
        // always in the future. The end time is left empty.
        CreateLiveParamsBuilder builder = new CreateLiveParamsBuilder(app)
                .putTitle("新品发布会")
                .putStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        .format(System.currentTimeMillis() + 24 * 3600 * 1000L))
                .putEndTime("")
                .putAddress("会展中心")
                .putScreenDisplayDirection(type == WatchType.PASSWORD ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE)
                .putWatchType(type);
        // value is the price for PAID and the password for PASSWORD. FREE lives pass null and it
        // is ignored.
        if (type == WatchType.PAID) {
            builder.putPayMoney(value);
        } else if (type == WatchType.PASSWORD) {
            builder.putWatchPassword(value);
        }
        return createLive(builder.build());
    }

    private BaseResponse<VideoInfo> videoInfo(LiveInfo live) {
        // Reads the live back from the server on each call, so assertions see the stored state
        // rather than the local LiveInfo.
        return answer(WebRetrofitManager.getVideoInfo(app, live.getVid(), new LiveParamsBuilder(app).build()));
    }

    private static String retval(BaseResponse<?> response) {
        // Success becomes "ok" and anything else its error text, so a failed assertion shows the
        // server's reason.
        return response.getStatus() == ResponseStatus.SUCCESS ? "ok" : response.getErrorStr();
    }

    /** A viewer joins the live's chat channel, as the message backend records it. */
    private void join(LiveInfo live, String user, String device) throws IOException {
        get("client/user/join?channel=" + live.getVid() + "&userid=" + user + "&device=" + device);
    }

    private void get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Any status other than 200 fails the test. The body is closed unread so the connection is
        // released.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
