package com.brivatix.sqk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sdk.core.EVSdk;
import com.brivatix.sqk.activity.LoginActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.fragment.HomeFragment;
import com.brivatix.sqk.fragment.LiveListFragment;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.bean.LiveInfo;
import com.brivatix.sqk.network.bean.base.BaseResponse;
import com.brivatix.sqk.network.bean.enums.ResponseStatus;
import com.brivatix.sqk.network.builder.GetConfigParamsBuilder;
import com.brivatix.sqk.network.builder.LiveParamsBuilder;
import com.brivatix.sqk.network.builder.LoginParamsBuilder;
import com.brivatix.sqk.network.cache.DataCache;
import com.brivatix.stub.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on loopback with the app pointed at it, a fresh process state for
 * each test, and the user's part (signing in, launching, finding and tapping views, waiting for the app's
 * network calls).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Static, so tests in one sandbox share one server; port 0 lets it take any free port.
     */
    protected static StubServer server;
    protected Application app;
    private Toast toastRead;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start(0);
        }
        // Tests in another sandbox (another graphics mode) start their own server; point the app at this one's.
        System.setProperty("brivatix.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Everything is granted up front so no screen stops to ask; a test that wants a denial
        // revokes the permission itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new process starts with no cached singletons; each test is such a start.
        reset("com.brivatix.sqk.network.cache.LoginCache", "instance");
        reset("com.brivatix.sqk.network.cache.DataCache", "instance");
        reset("com.brivatix.sqk.db.Preferences", "sPreferences");
        reset("com.brivatix.sdk.core.util.Preferences", "sPreferences");
        reset("com.brivatix.sqk.guide.GuideCache", "instance");
        reset("com.brivatix.sqk.MyApplication", "currentActivity");
        reset("com.brivatix.sdk.core.EVSdk", "mInstance");
        reset("com.brivatix.sdk.core.EVSdk", "mListener");
        reset("com.brivatix.sdk.core.net.ApiHelper", "mInstance");
        reset("com.brivatix.sdk.core.net.ApiHelper", "sRequestHelper");
        reset("com.brivatix.sdk.core.net.RequestHelper", "mInstance");
        reset("com.brivatix.sdk.core.net.MessageHelper", "mInstance");
        reset("org.greenrobot.eventbus.EventBus", "defaultInstance");
    }

    /**
     * Nulls a static field (the null receiver only works for statics), so the next getInstance
     * builds afresh.
     */
    private static void reset(String type, String name) throws Exception {
        field(Class.forName(type), name).set(null, null);
    }

    /** A declared field of the type, opened for reading and writing. */
    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // ---------------------------------------------------------------- accounts and the server

    private static int accounts;

    /** A phone number for a new account. */
    protected static String newPhone() {
        // 13800000000 + counter + (nanoTime % 100000) x 100; e.g. counter 1 and remainder 42 give
        // 13800004201. The result stays 11 digits.
        return String.valueOf(13800000000L + (++accounts) + System.nanoTime() % 100000 * 100);
    }

    /** A new account with the given privileges, signed in through the app's own login and config calls. */
    protected String signIn(boolean auth33, boolean auth37, boolean auth38) {
        String phone = newPhone();
        String uid = server.createAccount(phone, "secret1", auth33, auth37, auth38);
        answer(RetrofitManager.login(app, new LoginParamsBuilder().putPhoneNumber(phone).putPassword("secret1").build()));
        answer(RetrofitManager.getConfig(app, new GetConfigParamsBuilder(app).build()));
        return uid;
    }

    /** A new account with the meeting privilege, signed in on the login screen, which stores the profile; its uid. */
    protected String signInOnScreen() {
        String phone = newPhone();
        String uid = server.createAccount(phone, "secret1", true, false, false);
        typeAndLogin(launch(LoginActivity.class), phone, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        return uid;
    }

    /** Types the phone number and password on the login screen and taps its button. */
    protected static void typeAndLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        button(login, "登录").performClick();
    }

    /** Subscribes to one of the app's calls and lets the main looper run until it has answered; the answer. */
    protected <T> T answer(Observable<T> call) {
        AtomicReference<Object> out = new AtomicReference<>();
        call.subscribe(out::set, out::set);
        waitUntil(() -> out.get() != null);
        if (out.get() instanceof Throwable) {
            throw new AssertionError((Throwable) out.get());
        }
        @SuppressWarnings("unchecked")
        T answer = (T) out.get();
        return answer;
    }

    /** A live of the signed-in user, created through the app's API from the form. */
    protected LiveInfo createLive(HashMap<String, String> form) {
        BaseResponse<LiveInfo> created = answer(RetrofitManager.createLive(app, form));
        assertEquals(created.getErrorStr(), ResponseStatus.SUCCESS, created.getStatus());
        return created.getData();
    }

    /** The live as the server holds it now. */
    protected LiveInfo liveOnServer(LiveInfo live) {
        return answer(RetrofitManager.prepareLive(app, new LiveParamsBuilder(app).putVid(live.getVid()).build())).getData();
    }

    /** An orange PNG picture of the given size, as a file the gallery would hand over. */
    protected File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 128, 0));
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static String read(InputStream in) {
        // \A matches only at the start, so the whole stream is one token; an empty stream gives
        // "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    // ---------------------------------------------------------------- screens

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Home, loaded (the account shown, the SDK started), and a tap on the row of the live with this title. */
    protected Intent tapLiveRow(String title) {
        MainActivity home = launch(MainActivity.class);
        // The row list is searched only once the account is cached and the SDK is up.
        waitUntil(() -> DataCache.getInstance(app).getAccountInfo() != null && EVSdk.isInitOK());
        RecyclerView list = list(home, LiveListFragment.class);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = row(list, title)) != null);
        row[0].performClick();
        return nextStarted();
    }

    private static View row(RecyclerView list, String title) {
        // Laid out on each try, so only rows that fit 480 x 800 are bound and searched.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The list of one of the home screen's pages. */
    protected static RecyclerView list(MainActivity main, Class<? extends Fragment> page) {
        idle(0);
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (home instanceof HomeFragment) {
                for (Fragment f : home.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(f)) {
                        return f.requireView().findViewById(R.id.recycler_view);
                    }
                }
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** The shown dialog fragment of the screen, or null. */
    protected static DialogFragment dialogFragment(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a dialog fragment with a view counts as shown; the first such is returned.
            if (f instanceof DialogFragment && f.getView() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** The view of the dialog fragment the screen shows, waiting for it. */
    protected View dialogView(FragmentActivity activity) {
        waitUntil(() -> dialogFragment(activity) != null);
        return dialogFragment(activity).requireView();
    }

    /** Taps a row of the bottom dialog's list, as laid out on screen. */
    protected void clickRow(FragmentActivity activity, int position) {
        RecyclerView list = dialogView(activity).findViewById(R.id.recycler_view);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    // ---------------------------------------------------------------- views

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The last view on the screen showing exactly this text: a screen's button comes after its title. */
    protected static TextView button(Activity activity, String text) {
        return textView(activity.getWindow().getDecorView(), text);
    }

    /** The last text view below root showing exactly this text, or null. */
    protected static TextView textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        TextView found = null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) root).getChildAt(i), text);
                // A later match replaces an earlier one, so the last in tree order wins.
                found = t != null ? t : found;
            }
        }
        return found;
    }

    /** The texts shown below root, in order, empty ones left out. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays the view out on a 480 x 800 screen, so a list binds the rows that fit. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    // ---------------------------------------------------------------- waiting

    /** Runs the main looper's clock on by ms, and what falls due. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, and so the answers of the app's network calls, until the condition holds (20 s at most). */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // idle() runs only what is due now, without moving the clock on; the sleep gives
                // the network threads time.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            // One last check after the deadline, with the logged warnings in the message. Its
            // AssertionError is not an Exception, so the catch does not wrap it.
            assertTrue("condition not reached" + warnings(), condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the app logged as warnings or errors, to tell why a wait ran out. */
    private static String warnings() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.WARN) {
                out.append("\n  ").append(item.tag).append(": ").append(item.msg);
            }
        }
        return out.toString();
    }

    /** The next activity the app starts, waiting for it. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Takes the intent off the queue, so each call returns a different start.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the toast shown since the last one read, waiting for it to be shown. */
    protected String toast() {
        // Compares toast objects, not text, so the same text shown again still counts as new.
        waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toastRead);
        toastRead = ShadowToast.getLatestToast();
        return ShadowToast.getTextOfLatestToast();
    }
}
