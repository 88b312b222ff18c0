package com.brivatix.sqk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sqk.activity.LoginActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.ScreenRecordActivity;
import com.brivatix.sqk.fragment.LiveListFragment;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.LiveStatus;
import com.brivatix.sqk.network.bean.enums.WatchType;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.brivatix.sqk.network.cache.DataCache;
import com.ksyun.media.diversity.screenstreamer.kit.KSYScreenStreamer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C10: a screen-recording live, its countdown, the floating bar over other apps and the stop from it. */
public class ScreenRecordTest extends AppHarness {

    private ActivityController<ScreenRecordActivity> screen;
    private LiveInfo live;

    @After
    public void leave() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void countsDownPushesTheScreenAndStopsFromTheFloatingBar() {
        ScreenRecordActivity rec = openLive("Screen day");
        KSYScreenStreamer streamer = rec.getMScreenStreamer$app();
        TextView countDown = rec.findViewById(R.id.tvCountDown);

        rec.findViewById(R.id.tvStream).performClick();
        waitUntil(() -> countDown.getVisibility() == View.VISIBLE);
        assertEquals("3", countDown.getText().toString());
        assertEquals(LiveStatus.LIVING, serverLive().getStatus());
        idle(3000);
        assertFalse(streamer.isRecording());
        idle(1000);
        assertTrue(streamer.isRecording());
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(app.getString(R.string.button_text_stop_live),
                ((TextView) rec.findViewById(R.id.tvStream)).getText().toString());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tvLiving).getVisibility());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

        View bar = floatingBar();
        assertNotNull(bar);
        screen.pause();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.tvEndRecorder).performClick();
        assertFalse(streamer.isRecording());
        assertNull(floatingBar());
        Intent back = nextStarted();
        assertEquals(ScreenRecordActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(app.getString(R.string.button_text_start_live),
                ((TextView) rec.findViewById(R.id.tvStream)).getText().toString());
    }

    @Test
    public void stopsInTheScreenAndShowsTheServersRefusal() {
        ScreenRecordActivity rec = openLive("Screen stop");
        KSYScreenStreamer streamer = rec.getMScreenStreamer$app();
        rec.findViewById(R.id.tvStream).performClick();
        waitUntil(() -> rec.findViewById(R.id.tvCountDown).getVisibility() == View.VISIBLE);
        idle(4000);
        assertTrue(streamer.isRecording());
        rec.findViewById(R.id.tvStream).performClick();
        assertFalse(streamer.isRecording());
        assertNull(floatingBar());
        assertEquals(View.GONE, rec.findViewById(R.id.tvLiving).getVisibility());

        ScreenRecordActivity refused = open("Screen refused");
        call(WebRetrofitManager.INSTANCE.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));
        refused.findViewById(R.id.tvStream).performClick();
        assertEquals("直播不存在", toast());
        idle(4000);
        assertFalse(refused.getMScreenStreamer$app().isRecording());
        assertEquals(View.GONE, refused.findViewById(R.id.tvCountDown).getVisibility());
    }

    private ScreenRecordActivity openLive(String title) {
        login();
        return open(title);
    }

    private void login() {
        String phone = String.valueOf(13600000000L + System.nanoTime() % 100000000L);
        server.createAccount(phone, "secret1", true, false, false);
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.login(login.findViewById(R.id.et_password));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private ScreenRecordActivity open(String title) {
        // Screen lives come from the web console; the app's own form offers camera lives only.
        HashMap<String, String> params = new CreateLiveParamsBuilder(app).putTitle(title).putCover("")
                .putStartTime("2030-01-01 10:00").putEndTime("").putAddress("Hall 3").putWatchType(WatchType.FREE)
                .build();
        params.put("live_show_type", "3");
        live = call(RetrofitManager.createLive(app, params)).getData();

        MainActivity home = launch(MainActivity.class);
        waitUntil(() -> DataCache.getInstance(app).getAccountInfo() != null);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = liveRow(home, title)) != null);
        row[0].performClick();
        Intent next = nextStarted();
        assertEquals(ScreenRecordActivity.class.getName(), next.getComponent().getClassName());
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        screen = Robolectric.buildActivity(ScreenRecordActivity.class, next).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen.get();
    }

    private static View liveRow(MainActivity home, String title) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof LiveListFragment && page.getView() != null) {
                    RecyclerView list = page.getView().findViewById(R.id.recycler_view);
                    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 480, 800);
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

    /** The toolbar the screen puts over other apps, while it is on the window manager. */
    private View floatingBar() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.tvEndRecorder) != null) {
                return view;
            }
        }
        return null;
    }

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

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
