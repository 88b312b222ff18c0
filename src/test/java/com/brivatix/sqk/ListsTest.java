/*
 * Robolectric tests that put lives or meetings on the test server, launch MainActivity and watch
 * the RecyclerView of LiveListFragment or MeetingListFragment. They check paging, the empty view,
 * error handling and pull-to-refresh. rows counts only the BaseQuickAdapter's data, while
 * getItemCount also includes the load-more footer. Paging is triggered by scrolling to the
 * position just past the loaded rows. pull fakes a drag on the list's parent. reachable(false)
 * points the JVM's HTTP proxy at a closed port, and must be followed by reachable(true), which
 * puts back the saved properties.
 */
package com.brivatix.sqk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sdk.core.EVSdk;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.fragment.LiveListFragment;
import com.brivatix.sqk.fragment.MeetingListFragment;
import com.brivatix.sqk.network.BaseRetrofitManager;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder;
import com.brivatix.sqk.network.builder.CreateMeetingParamsBuilder;
import com.brivatix.sqk.uilibrary.view.EmptyView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import java.net.ServerSocket;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B3: my lives; B4: my meetings, where its list differs. */
public class ListsTest extends AppHarness {

    /**
     * Messages the empty view shows in tv_empty, for no lives, no meetings and a failed request.
     * emptyText is compared against them.
     */
    private static final String NO_LIVE = "您还没有创建过直播";
    private static final String NO_MEETING = "您还没有创建过会议";
    private static final String SERVER_ERROR = "服务器开小差了，稍后再试吧";

    @Test
    public void livesShowAPageOfTenAndLoadTheRemainingPageOnce() {
        signIn(true, false, false);
        // With 12 lives the first page holds 10 and the second holds 2. Newest comes first, so row
        // 0 is "live 11", the last one created.
        createLives(12);
        RecyclerView list = list(launch(MainActivity.class), LiveListFragment.class);
        waitUntil(() -> rows(list) == 10 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("live 11", text(row, R.id.tv_title));
        assertEquals("2030-05-01 14:30", text(row, R.id.tv_time));
        assertEquals(app.getString(R.string.live_status_foreshow), text(row, R.id.live_state));

        // Position 10 is the load-more footer. Bringing it on screen requests the next page, which
        // grows the data from 10 to 12 rows.
        list.scrollToPosition(10);
        waitUntil(() -> rows(list) == 12);
        // The footer has moved to position 12. Its end view shows once the adapter knows no page
        // follows.
        list.scrollToPosition(12);
        waitUntil(() -> footerEnded(list, 12));
        assertEquals("live 0", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.tv_title));
        // 13 is the 12 rows plus the footer, so no third page was added.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void noLivesShowTheEmptyViewAndPullToRefreshLoadsAShortPageWithoutLoadMore() {
        signIn(true, false, false);
        RecyclerView list = list(launch(MainActivity.class), LiveListFragment.class);
        // A host with no lives gets the no-live message instead of rows.
        waitUntil(() -> NO_LIVE.equals(emptyText(list)));
        // The EmptyView is the parent of rl_status. Calling init and setStatus directly checks
        // that this status shows both the icon and the text.
        EmptyView empty = (EmptyView) list.findViewById(R.id.rl_status).getParent();
        empty.init();
        empty.setStatus(EmptyView.EmptyStatus.STATUS_NO_LIVE);
        assertTrue(list.findViewById(R.id.iv_empty).isShown() && list.findViewById(R.id.tv_empty).isShown());

        createLives(3);
        // After three lives are created, a pull reloads the list. Three is less than the page size
        // of 10, so getItemCount stays 3 with no footer, and row 0 is "live 2".
        pull(list);
        waitUntil(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("live 2", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
    }

    @Test
    public void unreachableServerShowsTheErrorViewAndPullToRefreshRetries() throws Exception {
        String uid = signIn(true, false, false);
        createLives(1);
        // The SDK is up before the connection drops, as an earlier home screen leaves it; while it can't
        // start, its retries pause the main thread (1 + 4 + 9 + 16 + 25 s).
        MyApplication.Companion.getMyApplication().initEvSDk(uid);
        // The SDK must report it is ready before the connection is cut.
        waitUntil(EVSdk::isInitOK);
        RecyclerView list;
        // The proxy is switched back on in finally, so a failed wait can't leave later tests
        // offline. The pull below then retries against a reachable server.
        reachable(false);
        try {
            list = list(launch(MainActivity.class), LiveListFragment.class);
            waitUntil(() -> SERVER_ERROR.equals(emptyText(list)));
        } finally {
            reachable(true);
        }
        pull(list);
        waitUntil(() -> rows(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("live 0", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
    }

    @Test
    public void meetingsShowTheirRowsAndPageLikeLives() {
        signIn(true, false, false);
        // Eleven meetings give a page of 10 and then 1. Row 0 is the last one created, "meeting
        // 10".
        for (int i = 0; i < 11; i++) {
            answer(RetrofitManager.createMeeting(app, new CreateMeetingParamsBuilder(app).putMeetingName("meeting " + i)
                    .putCover(server.baseUrl() + "uploads/none.png").putStartTime("2030-05-01 09:00").build()));
        }
        RecyclerView list = list(launch(MainActivity.class), MeetingListFragment.class);
        waitUntil(() -> rows(list) == 10 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("meeting 10", text(row, R.id.tv_meet_title));
        assertEquals("2030-05-01 09:00", text(row, R.id.tv_meet_time));

        list.scrollToPosition(10);
        waitUntil(() -> rows(list) == 11);
        list.scrollToPosition(11);
        // The footer at 11 sits right after the single row of the second page, and shows the end
        // state.
        waitUntil(() -> footerEnded(list, 11));
    }

    @Test
    public void meetingListIsEmptyForANewHostAndRefusedWithoutThePrivilege() {
        signIn(true, false, false);
        RecyclerView host = list(launch(MainActivity.class), MeetingListFragment.class);
        // A host with no meetings sees the no-meeting message. Signing in with the first flag
        // false turns the same request into the server-error message.
        waitUntil(() -> NO_MEETING.equals(emptyText(host)));

        signIn(false, false, false);
        RecyclerView other = list(launch(MainActivity.class), MeetingListFragment.class);
        waitUntil(() -> SERVER_ERROR.equals(emptyText(other)));
    }

    private void createLives(int count) {
        for (int i = 0; i < count; i++) {
            createLive(new CreateLiveParamsBuilder(app).putTitle("live " + i).putStartTime("2030-05-01 14:30").build());
        }
    }

    private static int rows(RecyclerView list) {
        // getData holds only loaded items, so headers and the footer never add to this count.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** The empty view's message while it shows one (not while loading), else null. */
    private static String emptyText(RecyclerView list) {
        View status = list.findViewById(R.id.rl_status);
        return status != null && status.isShown() ? text(list, R.id.tv_empty) : null;
    }

    private static boolean footerEnded(RecyclerView list, int position) {
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(position);
        // Null while the footer at that position isn't laid out. True once its load-end view is
        // visible, meaning the adapter stopped loading more.
        return footer != null && footer.itemView.findViewById(R.id.load_more_load_end_view).isShown();
    }

    /** The user pulls the list down past the header and lets go. */
    private static void pull(RecyclerView list) {
        // The refresh layout is the list's parent. All four events share downTime t, 10 ms apart.
        // The drag goes from y 10 to 400 at x 100, and the finger is released where the last move
        // ended.
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 400};
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    /**
     * Standard JVM proxy properties, read by the default ProxySelector.
     */
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    /**
     * Holds the values in place before the proxy was set. A null entry means the property was
     * unset, so restoring clears it.
     */
    private final String[] saved = new String[PROXY.length];

    /**
     * Off: the app's HTTP goes through a proxy on a closed loopback port, so it can't reach the
     * server; its idle connections are dropped so none is reused.
     */
    private void reachable(boolean on) throws Exception {
        // Both directions end by evicting the pooled OkHttp connections, since a reused connection
        // keeps the route it was opened on. The cast assumes the Retrofit call factory is an
        // OkHttpClient.
        if (on) {
            for (int i = 0; i < PROXY.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(PROXY[i]);
                } else {
                    System.setProperty(PROXY[i], saved[i]);
                }
            }
        } else {
            int closed;
            // Binding port 0 picks a free port, and closing the socket right away leaves nothing
            // listening there, so connecting to the proxy is refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            for (int i = 0; i < PROXY.length; i++) {
                saved[i] = System.getProperty(PROXY[i]);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed));
            // An empty exemption list makes even hosts the JVM would exempt by default, such as
            // loopback, go through the proxy.
            System.setProperty("http.nonProxyHosts", "");
        }
        ((OkHttpClient) BaseRetrofitManager.getInstance(app).callFactory()).connectionPool().evictAll();
    }
}
