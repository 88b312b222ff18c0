/*
 * Drives the signed-in account screens against the local server and checks each result twice, on
 * screen and on the server. Each test signs a fresh account in, taps through MainActivity or
 * AccountInformationActivity, and waits through waitUntil or answer so the main looper delivers
 * the network replies. account() then fetches the account again with the cached session. toast()
 * returns each new toast once. The avatar tests run in native graphics mode so the picked PNG can
 * really be decoded and its colour checked.
 */
package com.brivatix.sqk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatix.sqk.activity.AccountInformationActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.AccountInfo;
import com.brivatix.sqk.network.builder.CommonParamsBuilder;
import com.brivatix.sqk.network.builder.EditPersonalInformationParamsBuilder;
import com.brivatix.sqk.network.cache.LoginCache;
import com.brivatix.sqk.uilibrary.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1 dashboard, E2 avatar, E3 nickname, E6 sharing the homepage. */
public class AccountTest extends AppHarness {

    @Test
    public void mineTabShowsTheServersAccount() {
        // The flags grant only the first privilege. The returned uid is needed because a new
        // account's nickname is the fixed prefix followed by that uid.
        String uid = signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);
        // The name is filled only after the account call answers, so the wait comes before the
        // figures, which are the server's values for a brand-new account.
        waitUntil(() -> ("用户" + uid).equals(text(main, R.id.tv_user_name)));
        assertEquals("10.0 元", item(main, R.id.setting_item_view_balance));
        assertEquals("1000分钟", item(main, R.id.setting_item_view_time));
        assertEquals("0 场", item(main, R.id.setting_item_view_total_live_count));
        assertEquals("0.0 元", item(main, R.id.setting_item_view_total_profit));

        // Switching tabs and idling lets the mine rows lay out, so their left and right edges are
        // real numbers to compare.
        main.findViewById(R.id.ll_tab_mine).performClick();
        idle(0);
        for (int id : new int[]{R.id.setting_item_view_balance, R.id.setting_item_view_time,
                R.id.setting_item_view_live_count, R.id.setting_item_view_total_live_time,
                R.id.setting_item_view_total_live_size, R.id.setting_item_view_total_live_count,
                R.id.setting_item_view_total_profit}) {
            // Left to right on the row: the title, the figure, then the action where there is one, at the right edge.
            View row = main.findViewById(id);
            View title = row.findViewById(R.id.tv_item_title);
            View subtitle = row.findViewById(R.id.tv_item_subtitle);
            View action = row.findViewById(R.id.tv_item_action);
            // The view that must touch the right edge is the action when it is visible, otherwise
            // the subtitle.
            View last = action.isShown() ? action : subtitle;
            // The title starts at the left padding and ends before the subtitle begins, so the two
            // never overlap.
            assertTrue(subtitle.isShown() && title.getLeft() == row.getPaddingLeft() && title.getRight() < subtitle.getLeft());
            // When the row has a visible action, it lies wholly to the right of the subtitle.
            assertTrue(last == subtitle || subtitle.getRight() < action.getLeft());
            // Right-aligned means ending at exactly width minus right padding.
            assertEquals(row.getWidth() - row.getPaddingRight(), last.getRight());
        }
        // The balance row is the one row required to show its action.
        assertTrue(main.findViewById(R.id.setting_item_view_balance).findViewById(R.id.tv_item_action).isShown());
    }

    @Test
    public void mineTabRefreshesOnEveryReturn() {
        signIn(true, false, false);
        // A controller, not launch(), keeps one activity instance that can be paused, stopped and
        // brought back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> text(main, R.id.tv_user_name).startsWith("用户"));
        controller.pause().stop();
        // The nickname changes on the server while the screen is stopped, so only a new request on
        // return can show it.
        answer(WebRetrofitManager.editPersonalInformation(app,
                new EditPersonalInformationParamsBuilder(app).putNickName("晨光").build()));
        controller.restart().start().resume();
        // The wait passes only if the restart, start or resume path asks for the account again.
        waitUntil(() -> "晨光".equals(text(main, R.id.tv_user_name)));
    }

    @Test
    public void leavingMineBeforeItsAccountArrivesKeepsTheAppRunning() {
        signIn(true, false, false);
        // The server answers nothing while its lock is held, so the account comes after the screen is gone.
        synchronized (server) {
            // The whole lifecycle up to destroy runs inside the lock, so the account reply can
            // only reach an activity that is already destroyed.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // After the lock is released, a new screen must still load its account normally.
        MainActivity back = launch(MainActivity.class);
        waitUntil(() -> text(back, R.id.tv_user_name).startsWith("用户"));
        // A crash.log in the files directory is what this test takes as a sign that the late reply
        // crashed the app.
        assertFalse(new File(app.getFilesDir(), "crash.log").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAvatarIsUploadedKeptByTheServerAndShown() throws Exception {
        signIn(true, false, false);
        AccountInformationActivity screen = openAccountInformation();
        ((View) screen.findViewById(R.id.iv_avatar).getParent()).performClick();
        // Row 1 of the avatar sheet is the gallery pick; row 0 is the camera, as the permission
        // test shows.
        clickRow(screen, 1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker answers with a 300 x 200 file Uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));

        assertEquals("头像修改成功", toast());
        String avatar = account().getAvatar();
        // The stored avatar must be a URL under the server's uploads path, not the local file.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "uploads/"));
        Bitmap held = BitmapFactory.decodeStream(new URL(avatar).openStream());
        // A 300 x 200 pick comes back from the server as a 200 x 200 square.
        assertEquals(200, held.getWidth());
        assertEquals(200, held.getHeight());
        // The centre pixel (100, 100) is still orange, so the picture's content survived the
        // upload.
        assertTrue(orange(held.getPixel(100, 100)));
        ImageView shown = screen.findViewById(R.id.iv_avatar);
        // The image view fills in asynchronously, so the test waits until its drawable is a bitmap
        // with an orange centre.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && orange(centre(((BitmapDrawable) shown.getDrawable()).getBitmap())));

        editNickname(screen, "新名字");
        waitUntil(() -> "新名字".equals(account().getNickname()));
        // A later nickname-only edit must leave the stored avatar URL unchanged.
        assertEquals(avatar, account().getAvatar());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cancelledPickOrOneThatIsNoFileLeavesTheAvatar() {
        signIn(true, false, false);
        AccountInformationActivity screen = openAccountInformation();
        ((View) screen.findViewById(R.id.iv_avatar).getParent()).performClick();
        clickRow(screen, 1);
        Intent pick = nextStarted();
        // A cancel carries null data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        File album = new File(app.getCacheDir(), "album");
        album.mkdirs();
        // A directory handed back as the picked file is not a picture and must be refused with the
        // "pick again" toast.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        assertEquals("请重新选择头像上传", toast());
        // A new account's avatar is the empty string, and it must stay that way.
        assertEquals("", account().getAvatar());
    }

    @Test
    public void eachPickerNamesItsDeniedPermission() {
        signIn(true, false, false);
        AccountInformationActivity screen = openAccountInformation();
        // This denial overrides the grants made in setUpHost for just these two permissions.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((View) screen.findViewById(R.id.iv_avatar).getParent()).performClick();
        clickRow(screen, 0);
        // Each picker's denial toast must name its own permission: camera for row 0, storage for
        // row 1.
        deny(screen);
        assertEquals("摄像头权限被拒绝", toast());
        ((View) screen.findViewById(R.id.iv_avatar).getParent()).performClick();
        clickRow(screen, 1);
        deny(screen);
        assertEquals("读取SD卡权限被拒绝", toast());
    }

    @Test
    public void nicknameIsSavedOnTheServer() {
        String uid = signIn(true, false, false);
        AccountInformationActivity screen = openAccountInformation();
        assertEquals("用户" + uid, text(screen, R.id.tv_nickname));
        // The padded input must be trimmed both on screen and in what the server stores.
        editNickname(screen, "  小满  ");
        assertEquals("昵称修改成功", toast());
        assertEquals("小满", text(screen, R.id.tv_nickname));
        assertEquals("小满", account().getNickname());
    }

    @Test
    public void nicknameDialogLimitsTheLengthAndTheServerRefusesABlankOne() {
        String uid = signIn(true, false, false);
        AccountInformationActivity screen = openAccountInformation();
        ((View) screen.findViewById(R.id.tv_nickname).getParent()).performClick();
        View dialog = dialogView(screen);
        EditText field = dialog.findViewById(R.id.et_account_information);
        assertEquals("请输入昵称", field.getHint().toString());
        field.setText("一二三四五");
        // Five characters leave 7, so the counter shows the characters remaining out of 12.
        assertEquals("7", ((TextView) dialog.findViewById(R.id.tv_max_length)).getText().toString());
        field.setText("一二三四五六七八九十壹贰叁肆");
        // Fourteen characters are cut to the first 12, leaving 0.
        assertEquals("一二三四五六七八九十壹贰", field.getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.tv_max_length)).getText().toString());
        field.setText("   ");
        // Spaces only must be refused, and the server keeps the default nickname.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("昵称不能为空", toast());
        assertEquals("用户" + uid, account().getNickname());
    }

    @Test
    public void copiedHomepageLinkOpensMyPage() throws Exception {
        String uid = signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.ib_share).performClick();
        // Row 5 of the share sheet copies the homepage link.
        clickRow(main, 5);
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(server.baseUrl() + "home/" + uid, link);
        // Opening that link must serve a page that contains the account's default nickname.
        assertTrue(read(new URL(link).openStream()).contains("用户" + uid));
    }

    @Test
    public void openSheetsOutliveARotation() {
        signIn(true, false, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ib_share).performClick();
        dialogView(main.get());
        main.get().findViewById(R.id.btn_add_live).performClick();
        idle(0);
        // The test passes if recreating the activity with the share sheet open and add-live tapped
        // does not throw, and the new instance still has its share button.
        main.recreate();
        assertNotNull(main.get().findViewById(R.id.ib_share));
    }

    @Test
    public void weiboIsRefusedAndWeChatWithoutTheAppSendsNothing() throws Exception {
        signIn(true, false, false);
        // Giving the account an avatar first means the WeChat path has a picture to write to
        // Share/share1.jpg.
        answer(WebRetrofitManager.editPersonalInformation(app, new EditPersonalInformationParamsBuilder(app)
                .putAvatar(picture(120, 120).getAbsolutePath()).build()));
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> text(main, R.id.tv_user_name).startsWith("用户"));
        main.findViewById(R.id.ib_share).performClick();
        clickRow(main, 4);
        assertEquals("微博暂不支持", toast());
        // The toast count is saved so the WeChat path can be shown to add no toast.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.ib_share).performClick();
        clickRow(main, 0);
        waitUntil(() -> dialogFragment(main) == null && new File(app.getFilesDir(), "Share/share1.jpg").length() > 0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // With no WeChat app installed, the share closes its sheet and writes the image, but
        // starts no activity and shows no toast.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Tapping the user area may start other activities first. The loop drains started intents
     * until it finds the account screen, then launches that screen with the same intent.
     */
    private AccountInformationActivity openAccountInformation() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.rl_user_info).performClick();
        Intent next;
        do {
            next = nextStarted();
        } while (!AccountInformationActivity.class.getName().equals(next.getComponent().getClassName()));
        return launch(AccountInformationActivity.class, next);
    }

    /** The user answers the system's permission request with "deny". */
    private void deny(Activity activity) {
        // The reply is built from the last permission request, with every requested permission
        // denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Idling lets the toast that the denial posts be shown.
        idle(0);
    }

    /**
     * Opens the nickname dialog by tapping the row, types and confirms; it does not wait for the
     * server.
     */
    private void editNickname(AccountInformationActivity screen, String nickname) {
        ((View) screen.findViewById(R.id.tv_nickname).getParent()).performClick();
        View dialog = dialogView(screen);
        ((EditText) dialog.findViewById(R.id.et_account_information)).setText(nickname);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Fetches a fresh copy from the server with the session that login cached; a failed call
     * surfaces as an AssertionError from answer.
     */
    private AccountInfo account() {
        return answer(RetrofitManager.getAccountInfo(app, new CommonParamsBuilder().putSession(session()).build())).getData();
    }

    private String session() {
        return LoginCache.getInstance(app).getSessionId();
    }

    private static int centre(Bitmap bitmap) {
        // The coordinates use integer halves, so a 200 x 200 bitmap is sampled at (100, 100).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean orange(int pixel) {
        // Matches the rgb(255, 128, 0) from picture(), with room for scaling or compression: red
        // above 240, green within 16 of 128, blue below 16.
        return Color.red(pixel) > 240 && Math.abs(Color.green(pixel) - 128) < 16 && Color.blue(pixel) < 16;
    }

    private static String item(Activity activity, int id) {
        // Reads the figure a setting row shows, which is its subtitle.
        return ((SettingItemView) activity.findViewById(id)).getSubTitle();
    }
}
