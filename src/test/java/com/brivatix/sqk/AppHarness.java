package com.brivatix.sqk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.builder.GetConfigParamsBuilder;
import com.brivatix.sqk.network.builder.LoginParamsBuilder;
import com.brivatix.stub.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on loopback with the app pointed at it, a fresh process state for
 * each test, and the user's part (signing in, launching, waiting for the app's network calls).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static StubServer server;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = new StubServer();
            System.setProperty("brivatix.server", server.start(0));
        }
        app = RuntimeEnvironment.getApplication();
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

    private static void reset(String type, String field) throws Exception {
        Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static int accounts;

    /** A new account with the given privileges, signed in through the app's own login and config calls. */
    protected String signIn(boolean auth33, boolean auth37, boolean auth38) {
        String phone = String.valueOf(13800000000L + (++accounts) + System.nanoTime() % 100000 * 100);
        String uid = server.createAccount(phone, "secret1", auth33, auth37, auth38);
        run(RetrofitManager.login(app, new LoginParamsBuilder().putPhoneNumber(phone).putPassword("secret1").build()));
        run(RetrofitManager.getConfig(app, new GetConfigParamsBuilder(app).build()));
        return uid;
    }

    /** Subscribes and lets the main looper run until the call has answered. */
    protected <T> void run(io.reactivex.Observable<T> call) {
        AtomicBoolean done = new AtomicBoolean();
        call.subscribe((Consumer<T>) t -> done.set(true), e -> done.set(true));
        waitUntil(done::get);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Runs the main looper, and so the answers of the app's network calls, until the condition holds (20 s at most). */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts, waiting for it. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The latest toast's text, waiting for one to be shown. */
    protected String toast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
