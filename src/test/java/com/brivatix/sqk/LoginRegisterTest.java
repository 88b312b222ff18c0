/*
 * Drives the guide, login, registration and service-agreement screens under Robolectric against
 * the harness's test server. Each test checks which activity an action starts, which toast it
 * raises and what the app keeps in Preferences. Tests that need an account create a fresh phone
 * number with newPhone and register it on server first. Screens are launched, fields filled and
 * buttons clicked. Answers that arrive later are awaited with waitUntil before the assertions run.
 * nextStarted takes started intents one at a time, so each navigation is checked right after the
 * click that caused it.
 */
package com.brivatix.sqk;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brivatix.sqk.activity.EnterMeetingVisitorActivity;
import com.brivatix.sqk.activity.GuideActivity;
import com.brivatix.sqk.activity.LocalWebViewActivity;
import com.brivatix.sqk.activity.LoginActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.RegisterActivity;
import com.brivatix.sqk.db.Preferences;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.uilibrary.view.ImageCaptchaDialog;
import com.brivatix.sqk.uilibrary.view.CaptchaEditText;
import com.brivatix.sqk.uilibrary.view.CleanableEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A3 guide, A4 login, A5 registration, A6 service agreement. */
public class LoginRegisterTest extends AppHarness {

    @Test
    public void guideLeadsToLoginOrVisitorMeetingAndHomeWithSession() {
        GuideActivity guide = launch(GuideActivity.class);
        // Each click is checked before the next one, because nextStarted hands back the started
        // intents in order.
        guide.findViewById(R.id.tvLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        guide.findViewById(R.id.tvEnterMeeting).performClick();
        assertEquals(EnterMeetingVisitorActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once a session id is stored, a freshly launched guide starts MainActivity by itself,
        // with no click.
        Preferences.getInstance().putSessionId("stored-session");
        launch(GuideActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginWithMeetingPrivilegeGoesHome() {
        String phone = newPhone();
        // The first createAccount flag is true here and false in
        // loginWithoutMeetingPrivilegeStaysOnLogin; the test names tie that flag to the meeting
        // privilege.
        server.createAccount(phone, "secret1", true, false, false);
        LoginActivity login = launch(LoginActivity.class);
        typeAndLogin(login, phone, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful login keeps no password, but it does keep the phone: a second login screen
        // comes up with the phone filled in and the password field empty.
        assertEquals("", Preferences.getInstance().getString("password"));
        LoginActivity again = launch(LoginActivity.class);
        assertEquals(phone, text(again, R.id.et_user_name));
        assertEquals("", text(again, R.id.et_password));
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        String phone = newPhone();
        server.createAccount(phone, "secret1", true, false, false);
        LoginActivity login = launch(LoginActivity.class);
        // Empty fields are rejected locally, each with its own string resource. ShadowToast.reset
        // between attempts clears earlier toasts, so each check sees only the message from the
        // attempt just made.
        typeAndLogin(login, "", "secret1");
        assertEquals(app.getString(R.string.prompt_toast_name_error), toast());
        ShadowToast.reset();
        typeAndLogin(login, phone, "");
        assertEquals(app.getString(R.string.prompt_toast_pwd_error), toast());
        ShadowToast.reset();
        // The wrong-password message comes from the server's answer, and no activity is started.
        typeAndLogin(login, phone, "wrong1");
        assertEquals("手机号或密码错误", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginWithoutMeetingPrivilegeStaysOnLogin() {
        String phone = newPhone();
        server.createAccount(phone, "secret1", false, true, true);
        LoginActivity login = launch(LoginActivity.class);
        typeAndLogin(login, phone, "secret1");
        // The toast's text is not checked. What matters is that after the answer no activity was
        // started and the login screen is not finishing.
        toast();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerInTwoStepsThenLogsInAutomatically() {
        String phone = newPhone();
        RegisterActivity register = launch(RegisterActivity.class);
        ((CleanableEditText) register.findViewById(R.id.cet_phone_number)).setText(phone);
        // tv_tip inside cet_code sends the SMS code. The server records the code it sent, and
        // lastSmsCode reads it back for the next step.
        register.findViewById(R.id.cet_code).findViewById(R.id.tv_tip).performClick();
        assertEquals("已发送一条消息到您手机上", toast());

        ((CaptchaEditText) register.findViewById(R.id.cet_code)).setText(server.lastSmsCode(phone));
        register.findViewById(R.id.btn_next).performClick();
        ViewPager pager = register.findViewById(R.id.view_pager);
        // The code check answers asynchronously, and page 1 of the pager is the password step, so
        // the test waits for the pager to move.
        waitUntil(() -> pager.getCurrentItem() == 1);

        ((CleanableEditText) register.findViewById(R.id.cet_password)).setText("newpass1");
        ((CleanableEditText) register.findViewById(R.id.cet_confirm_password)).setText("newpass1");
        register.findViewById(R.id.btn_register).performClick();
        // A one-element array lets the lambda hand out the fragment it found. The condition also
        // needs the fragment's view, because requireView below throws until that view exists.
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(() -> (dialog[0] = (DialogFragment) register.getSupportFragmentManager()
                .findFragmentByTag("RegistrationIncentivesDialog")) != null && dialog[0].getView() != null);
        assertEquals("10.00元", ((TextView) dialog[0].requireView().findViewById(R.id.tv_amount)).getText().toString());

        // Leaving the incentive dialog logs in on its own: MainActivity starts, the phone is
        // stored and the password stays empty.
        dialog[0].requireView().findViewById(R.id.btn_to_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(phone, Preferences.getInstance().getString("phone"));
        assertEquals("", Preferences.getInstance().getString("password"));
    }

    @Test
    public void registerAnswersArrivingAfterTheStepIsLeftAreStillShown() {
        // The server answers nothing while its lock is held, so each answer comes after the screen is gone.
        ActivityController<RegisterActivity> step = Robolectric.buildActivity(RegisterActivity.class).setup();
        ((CleanableEditText) step.get().findViewById(R.id.cet_phone_number)).setText(newPhone());
        // The answer is asserted after the block, so a reply that reaches an already destroyed
        // activity must still raise its toast.
        synchronized (server) {
            step.get().findViewById(R.id.cet_code).findViewById(R.id.tv_tip).performClick();
            step.pause().stop().destroy();
        }
        assertEquals("已发送一条消息到您手机上", toast());

        step = Robolectric.buildActivity(RegisterActivity.class).setup();
        ((CleanableEditText) step.get().findViewById(R.id.cet_phone_number)).setText(newPhone());
        ((CaptchaEditText) step.get().findViewById(R.id.cet_code)).setText("1234");
        synchronized (server) {
            step.get().findViewById(R.id.btn_next).performClick();
            step.pause().stop().destroy();
        }
        assertEquals("短信验证码已失效，请重新获取", toast());
    }

    @Test
    public void registerChecksSmsCodeLengthAndPasswordMatch() {
        RegisterActivity register = launch(RegisterActivity.class);
        ((CleanableEditText) register.findViewById(R.id.cet_phone_number)).setText(newPhone());
        ((CaptchaEditText) register.findViewById(R.id.cet_code)).setText("123");
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入四位短信验证码", toast());
        ShadowToast.reset();

        // btn_register is clicked while the pager is still on page 0. The mismatch is caught
        // locally, the confirm field is emptied and the pager does not move.
        CleanableEditText confirm = register.findViewById(R.id.cet_confirm_password);
        ((CleanableEditText) register.findViewById(R.id.cet_password)).setText("newpass1");
        confirm.setText("newpass2");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("两次密码输入不一致，请重新输入", toast());
        assertEquals("", confirm.getText());
        assertEquals(0, ((ViewPager) register.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void imageCaptchaKeepsItsAnswerAndMayBeClosedBeforeItArrives() {
        RegisterActivity register = launch(RegisterActivity.class);
        // This first dialog is shown, given one idle pass and closed before its captcha arrives.
        // The crash.log check at the end requires that closing it early leaves no crash log
        // behind.
        ImageCaptchaDialog early = new ImageCaptchaDialog.Builder(register.getSupportFragmentManager()).create();
        early.show();
        idle(0);
        early.dismiss();
        String[] session = new String[1];
        new ImageCaptchaDialog.Builder(register.getSupportFragmentManager())
                .setOnConfirmImageCaptchaClickListener((dialog, code, sid) -> {
                    session[0] = sid;
                    return Unit.INSTANCE;
                }).create().show();
        View dialog = dialogView(register);
        answer(WebRetrofitManager.getImageCaptcha(app, 0L));
        idle(0);
        assertFalse(String.join(",", texts(dialog.getRootView())).contains("图形验证码："));
        ((EditText) dialog.findViewById(R.id.et_captcha)).setText("ABCD");
        // Confirming passes the listener a non-null session id, which the dialog kept from its
        // captcha answer.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertNotNull(session[0]);
        assertFalse(new File(app.getFilesDir(), "crash.log").exists());
    }

    @Test
    public void serviceAgreementOpensTheAssetPage() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        TextView service = register.findViewById(R.id.tv_user_service);
        Spanned text = (Spanned) service.getText();
        // The agreement link is the first ClickableSpan in the text. Calling its onClick directly
        // avoids having to find it by touch position.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(service);
        Intent next = nextStarted();
        assertEquals(LocalWebViewActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is used for the launch, so the page gets the same extras the app
        // sent.
        LocalWebViewActivity page = launch(LocalWebViewActivity.class, next);
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:////android_asset/"));
        app.getAssets().open(url.substring("file:////android_asset/".length())).close();
        page.findViewById(R.id.ib_close).performClick();
        assertTrue(page.isFinishing());
    }
}
