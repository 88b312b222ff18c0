/*
 * Covers logout from settings, the customer-service call from the login screen with and without
 * CALL_PHONE, SDK setup when the home screen opens, and leaving the app by pressing back twice.
 * Tests that need a user call signIn first. Confirmation dialogs are taken from
 * ShadowDialog.getLatestDialog and confirmed with btn_right. Two Preferences classes are used: the
 * SDK's, which is imported, and the app's, written out with its package.
 */
package com.brivatix.sqk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.brivatix.sdk.core.EVSdk;
import com.brivatix.sdk.core.util.Preferences;
import com.brivatix.sqk.activity.LoginActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.SettingActivity;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.bean.enums.ResponseStatus;
import com.brivatix.sqk.network.builder.CommonParamsBuilder;
import com.brivatix.sqk.network.cache.LoginCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A9 log out, A10 call customer service, A11 SDK init on the home screen, A13 back twice to exit. */
public class LogoutAndMainTest extends AppHarness {

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        signIn(true, false, false);
        String session = LoginCache.getInstance(app).getSessionId();
        // A password is stored first so that the test can see logout clear it.
        com.brivatix.sqk.db.Preferences.getInstance().putString("password", "secret1");
        SettingActivity setting = launch(SettingActivity.class);

        setting.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();

        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen replaces the whole task
        // instead of being stacked on top of it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(setting.isFinishing());
        assertNull(LoginCache.getInstance(app).getSessionId());
        assertEquals("", com.brivatix.sqk.db.Preferences.getInstance().getString("password"));
        // The old session is sent back to the server. E_NOTLOGIN shows the session ended on the
        // server as well, not only in the local cache.
        assertEquals(ResponseStatus.E_NOTLOGIN, accountStatus(session));
    }

    @Test
    public void customerServiceIsCalledOnConfirm() {
        // With the permission granted in advance, confirming leads straight to an ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        confirmCall(launch(LoginActivity.class));

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:400-000-0000"), call.getData());
    }

    @Test
    public void deniedCallPermissionExplainsAndDoesNotCall() {
        LoginActivity login = launch(LoginActivity.class);
        confirmCall(login);

        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[1];
        // Without a grant the app asks for the permission. The test waits until the request is
        // recorded, then sends back a denial using the recorded request code.
        waitUntil(() -> (asked[0] = shadowOf(login).getLastRequestedPermission()) != null);
        assertEquals(Manifest.permission.CALL_PHONE, asked[0].requestedPermissions[0]);
        login.onRequestPermissionsResult(asked[0].requestCode, asked[0].requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("请授权通过后再次尝试拨打客服电话。", toast());
        // Every started intent is drained, so an ACTION_CALL anywhere in the queue fails the test.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    @Test
    public void homeInitialisesTheSdkForTheUser() throws Exception {
        String uid = signIn(true, false, false);
        launch(MainActivity.class);

        Preferences sdk = Preferences.getInstance(app);
        // The SDK writes its trace id asynchronously. Once it is non-empty, it must match
        // EVSdk.getTraceId, and the stored user id must match the uid that signIn returned.
        waitUntil(() -> !sdk.getString("key_sdk_trace_id", "").isEmpty());
        assertTrue(EVSdk.isInitOK());
        assertEquals(EVSdk.getTraceId(), sdk.getString("key_sdk_trace_id", ""));
        assertEquals(uid, sdk.getString("key_sdk_user_id", ""));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);

        main.onBackPressed();
        assertEquals("再按一次退出", toast());
        // 2100 ms is past the two-second window. The second press therefore counts as a new first
        // press: it shows the toast again, making two, and does not finish. The third press comes
        // with no time advanced and finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private void confirmCall(Activity login) {
        // The button is found by its visible text.
        button(login, "联系客服").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打客服电话：400-000-0000", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
    }

    private ResponseStatus accountStatus(String session) {
        // Only the status of the server's account-info answer for the given session is returned.
        return answer(RetrofitManager.getAccountInfo(app, new CommonParamsBuilder().putSession(session).build())).getStatus();
    }
}
