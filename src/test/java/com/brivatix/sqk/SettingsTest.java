/*
 * Drives the settings screens of a signed-in user through AppHarness. Each test signs in, launches
 * a screen, clicks its views and checks the next started intent, the latest toast or the test
 * server's answer. The password tests log in again through RetrofitManager to see which password
 * the server now accepts. The share test renders real pixels so ZXing can decode the QR code both
 * on screen and in the saved JPEG. The rating test registers a fake store activity to switch from
 * having no store to having one.
 */
package com.brivatix.sqk;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatix.sqk.activity.AboutActivity;
import com.brivatix.sqk.activity.ChangePasswordActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.SettingActivity;
import com.brivatix.sqk.activity.ShareActivity;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.bean.enums.ResponseStatus;
import com.brivatix.sqk.network.builder.LoginParamsBuilder;
import com.brivatix.sqk.network.cache.LoginCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 settings hub, F2 change password, F3 about, F4 share the app, F5 rate in the store. */
public class SettingsTest extends AppHarness {

    @Test
    public void settingsEntriesOpenTheirScreens() {
        signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.ib_setting).performClick();
        Intent intent = nextStarted();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is launched from the intent the main screen actually started, so any
        // extras that intent carries are present.
        SettingActivity settings = launch(SettingActivity.class, intent);
        settings.findViewById(R.id.btn_change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.btn_about_us).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.btn_share).performClick();
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changedPasswordIsTheOneTheServerAccepts() {
        signIn(true, false, false);
        String phone = LoginCache.getInstance(app).getUserInfo().getPhone();
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class);
        // "secret1" is the password the signed-in account has; the next test logs in with it to
        // show that.
        type(screen, "secret1", "secret2", "secret2");
        assertEquals("密码修改成功", toast());
        assertTrue(screen.isFinishing());
        // Logging in again proves the server stored the new password, not just that a toast
        // appeared; the old one must now get ResponseStatus.fail.
        assertEquals(ResponseStatus.SUCCESS, login(phone, "secret2"));
        assertEquals(ResponseStatus.fail, login(phone, "secret1"));
    }

    @Test
    public void passwordFormIsCheckedInOrderAndAWrongOldPasswordIsRefused() {
        signIn(true, false, false);
        String phone = LoginCache.getInstance(app).getUserInfo().getPhone();
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class);
        // A lone space must count as a missing current password. Each following call leaves
        // exactly one field wrong, so the toasts show the check order: current, new, confirm, then
        // the match, and only after that the server's verdict on the old password.
        type(screen, " ", "secret2", "secret2");
        assertEquals("请输入原密码", toast());
        type(screen, "secret1", "", "secret2");
        assertEquals("请输入新密码", toast());
        type(screen, "secret1", "secret2", "");
        assertEquals("请确认新密码", toast());
        type(screen, "secret1", "secret2", "secret3");
        assertEquals("两次密码输入不一致", toast());
        type(screen, "wrong", "secret2", "secret2");
        assertEquals("原密码错误", toast());
        // A refused change keeps the screen open and leaves the old password valid on the server.
        assertFalse(screen.isFinishing());
        assertEquals(ResponseStatus.SUCCESS, login(phone, "secret1"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() {
        signIn(true, false, false);
        AboutActivity about = launch(AboutActivity.class);
        // This is the same version name UpdateTest publishes in its no-update case.
        assertEquals("1.1.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        TextView website = about.findViewById(R.id.tv_website);
        assertEquals("http://www.company-site.example/", website.getText().toString());
        website.performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.company-site.example/"), intent.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCardCarriesTheDownloadLinkAndIsSavedToTheGallery() throws Exception {
        signIn(true, false, false);
        ShareActivity share = launch(ShareActivity.class);
        // Assumes the QR image view holds a BitmapDrawable; any other drawable makes the cast
        // fail.
        Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        assertEquals("https://share.example/download/d1", decode(code));

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Robolectric's resolver answers the first insert into a table with that table's URI plus
        // id 1. A stream registered here therefore receives the bytes the screen writes for its
        // first saved image.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        share.findViewById(R.id.btn_save_local).performClick();
        assertEquals("保存成功", toast());
        // get(0) is the first insert, whose content values carry the MIME type.
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] jpeg = saved.toByteArray();
        // Decoding the saved JPEG checks that the code survives compression, not only that bytes
        // were written.
        assertEquals("https://share.example/download/d1", decode(BitmapFactory.decodeStream(new ByteArrayInputStream(jpeg))));
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() {
        signIn(true, false, false);
        SettingActivity settings = launch(SettingActivity.class);
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. The screen must detect that case to show the toast.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.btn_appraise).performClick();
        assertEquals("未找到应用市场", toast());

        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        // An implicit startActivity also requires CATEGORY_DEFAULT, so a filter without it would
        // not match and the store would still look absent.
        market.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName store = new ComponentName("store.example", "store.example.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        settings.findViewById(R.id.btn_appraise).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.brivatix.sqk"), intent.getData());
    }

    /**
     * Fills all three fields and clears earlier toasts, so toast() reports only this submit's
     * message.
     */
    private void type(ChangePasswordActivity screen, String current, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.et_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(next);
        ((EditText) screen.findViewById(R.id.et_confirm_new_password)).setText(confirm);
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.et_confirm_new_password).getParent();
        // The button is found without an id, as the sibling right after the confirm field.
        // Reordering or wrapping that field in the layout breaks the lookup.
        View change = form.getChildAt(form.indexOfChild(screen.findViewById(R.id.et_confirm_new_password)) + 1);
        ShadowToast.reset();
        change.performClick();
    }

    private ResponseStatus login(String phone, String password) {
        // Sends a real login request to the test server and keeps only the status of the answer.
        return answer(RetrofitManager.login(app, new LoginParamsBuilder().putPhoneNumber(phone).putPassword(password).build()))
                .getStatus();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // ZXing reads luminance from the ARGB pixels, binarizes them and decodes one QR code; when
        // it finds no code it throws instead of returning.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
