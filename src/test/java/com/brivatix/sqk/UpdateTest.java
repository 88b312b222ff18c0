/*
 * Checks the update path started from the main screen against a release published on the test
 * server. Two tests publish a release, sign in, open the main screen, pick the update service out
 * of the started services and run it by hand. They then poll with waitUntil for the downloaded
 * file and its notification, or for the service stopping itself. The other two call the library
 * pieces directly: the Gson converter with a GBK body, and DownloadUtils pointed at a port with
 * nothing listening.
 */
package com.brivatix.sqk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.update.UpdateIntentService;
import com.brivatix.update.bean.DataInfo;
import com.brivatix.update.converter.CustomGsonConverterFactory;
import com.brivatix.update.download.DownloadUtils;
import com.brivatix.update.download.JsDownloadListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A12: the home screen checks for an update and downloads a newer release. */
public class UpdateTest extends AppHarness {

    @Test
    public void newerReleaseIsDownloadedWithANotification() throws Exception {
        // Seeded random bytes give the same 150 KiB body on each run, so the saved file can be
        // compared byte for byte.
        byte[] apk = new byte[150 * 1024];
        new Random(12).nextBytes(apk);
        // Version code 24 is above the 23 that the no-update case publishes for "1.1.1", and this
        // test expects it to be downloaded.
        server.publishRelease(24, "1.1.2", "修复问题", "0", apk);

        runUpdateServiceFromHome();

        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_24.apk");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls because the download finishes asynchronously; the title check passes only while
        // exactly one notification exists.
        waitUntil(() -> file.length() == apk.length && "新版本 1.1.2 已下载".equals(title(notifications.getAllNotifications())));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sameVersionDownloadsNothing() {
        server.publishRelease(23, "1.1.1", "", "0", new byte[]{1, 2, 3});

        UpdateIntentService service = runUpdateServiceFromHome();

        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_23.apk").exists());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void releaseNotesInTheirDeclaredCharsetKeepTheirText() throws Exception {
        // The companion create() is called with a null Retrofit, and OkHttp encodes the body in
        // the declared GBK charset.
        DataInfo info = (DataInfo) CustomGsonConverterFactory.Companion.create().responseBodyConverter(DataInfo.class, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.get("application/json; charset=GBK"), "{\"version\":{\"changelog\":\"修复问题\"}}"));
        assertEquals("修复问题", info.getVersionInfo().getChangelog());
    }

    @Test
    public void failedDownloadReachesTheListener() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<String> failures = new ArrayList<>();
        new DownloadUtils(server.baseUrl(), new JsDownloadListener() {
            @Override
            public void onStartDownload() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinishDownload() {
            }

            @Override
            public void onFail(String errorInfo) {
                failures.add(errorInfo);
            }
        }).download("http://localhost:" + closedPort + "/app.apk", new File(app.getCacheDir(), "none.apk"));
        waitUntil(() -> !failures.isEmpty());
        // A single failure whose text is "ConnectException" prints as "[ConnectException]".
        assertEquals("[ConnectException]", failures.toString());
    }

    /** Opens the home screen and runs the update service it starts, as the system would. */
    private UpdateIntentService runUpdateServiceFromHome() {
        signIn(true, false, false);
        launch(MainActivity.class);
        Intent started;
        do {
            // Skips any other started services until the update service's intent, or null when the
            // list runs out.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !UpdateIntentService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("update service not started", started != null);
        // Robolectric only records startService calls, so the service is created here and given
        // the recorded intent with startId 1.
        return Robolectric.buildIntentService(UpdateIntentService.class, started).create().startCommand(0, 1).get();
    }

    private static String title(List<Notification> all) {
        // With zero or several notifications the title is null, so the poll keeps going; a missing
        // title becomes the string "null".
        return all.size() == 1 ? String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)) : null;
    }
}
