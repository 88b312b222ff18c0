/*
 * Drives a screen-recording live. A helper creates a screen live on the test server, taps its home
 * row and builds ScreenRecordActivity from that tap's intent. Pressing start asks the server to go
 * live and runs a three-second countdown. The screen is then pushed, and a floating toolbar left
 * on the window manager can stop the push. Only one controller is kept in screen: open() destroys
 * the old one before building the next, and leave() tears down the last.
 */
package com.brivatix.sqk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivatix.sqk.activity.ScreenRecordActivity;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.enums.LiveStatus;
import com.brivatix.sqk.network.bean.enums.WatchType;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.ksyun.media.diversity.screenstreamer.kit.KSYScreenStreamer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C10: a screen-recording live, its countdown, the floating bar over other apps and the stop from it. */
public class ScreenRecordTest extends AppHarness {

    /**
     * The single screen controller, replaced by each open() call.
     */
    private ActivityController<ScreenRecordActivity> screen;
    /**
     * The live made by the latest open(). Its vid is used to delete it on the server.
     */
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
        // The countdown begins at 3, and the server already reports the live as LIVING.
        assertEquals("3", countDown.getText().toString());
        assertEquals(LiveStatus.LIVING, liveOnServer(live).getStatus());
        // There is no push after 3 s, but after a fourth second it is running, so the push starts
        // when the countdown ends.
        idle(3000);
        assertFalse(streamer.isRecording());
        idle(1000);
        assertTrue(streamer.isRecording());
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(app.getString(R.string.button_text_stop_live),
                ((TextView) rec.findViewById(R.id.tvStream)).getText().toString());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tvLiving).getVisibility());
        // Once pushing starts, the screen sends the user to the home screen.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

        View bar = floatingBar();
        assertNotNull(bar);
        // Pausing the screen, as leaving for another app would, keeps the bar showing.
        screen.pause();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Stopping from the bar ends the push, takes the bar off the window manager and brings
        // ScreenRecordActivity back.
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
        // A streamer error sent through its own listener resets the button to start without a tap.
        streamer.getOnErrorListener().onError(-1007, 0, 0);
        assertEquals(app.getString(R.string.button_text_start_live), text(rec, R.id.tvStream));
        rec.findViewById(R.id.tvStream).performClick();
        // A new start runs the countdown again. A tap five seconds later stops it from the screen
        // itself: no push, no bar, and the living label is gone.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tvCountDown).getVisibility());
        idle(5000);
        rec.findViewById(R.id.tvStream).performClick();
        assertFalse(streamer.isRecording());
        assertNull(floatingBar());
        assertEquals(View.GONE, rec.findViewById(R.id.tvLiving).getVisibility());

        // A second live replaces the first screen. Deleting it makes the server refuse the start,
        // so no countdown or push follows.
        ScreenRecordActivity refused = open("Screen refused");
        answer(WebRetrofitManager.INSTANCE.deleteLive(app, live.getVid(), new LiveParamsBuilder(app).build()));
        refused.findViewById(R.id.tvStream).performClick();
        assertEquals("直播不存在", toast());
        idle(4000);
        assertFalse(refused.getMScreenStreamer$app().isRecording());
        assertEquals(View.GONE, refused.findViewById(R.id.tvCountDown).getVisibility());
    }

    private ScreenRecordActivity openLive(String title) {
        signInOnScreen();
        return open(title);
    }

    private ScreenRecordActivity open(String title) {
        // Screen lives come from the web console; the app's own form offers camera lives only.
        HashMap<String, String> params = new CreateLiveParamsBuilder(app).putTitle(title).putCover("")
                .putStartTime("2030-01-01 10:00").putEndTime("").putAddress("Hall 3").putWatchType(WatchType.FREE)
                .build();
        // The value "3" makes the home row open ScreenRecordActivity, which the check below
        // asserts.
        params.put("live_show_type", "3");
        live = createLive(params);

        Intent next = tapLiveRow(title);
        assertEquals(ScreenRecordActivity.class.getName(), next.getComponent().getClassName());
        // The previous screen is torn down first, so its bar and streamer do not overlap the new
        // one.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        screen = Robolectric.buildActivity(ScreenRecordActivity.class, next).setup();
        // The loading dialog has closed once the live's details are in.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen.get();
    }

    /** The toolbar the screen puts over other apps, while it is on the window manager. */
    private View floatingBar() {
        // Robolectric's window manager shadow lists the views added to it. The bar is the one
        // holding the end button, and null means it has been removed.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.tvEndRecorder) != null) {
                return view;
            }
        }
        return null;
    }
}
