/*
 * Drives the login, registration, password-reset and privacy-policy screens through their views,
 * as a user would, and checks the toasts they show, the saved preferences, the records kept by the
 * `server` fixture (its users table and the last SMS sent to a phone) and which activity each
 * screen starts next. Every tap goes through tap(), which first lets the main looper's clock run
 * past the click guard. Each login attempt goes through login(), which clears the previous toast
 * so that the text read afterwards belongs to that attempt.
 */
package com.seldato.blood.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.AppTest;
import com.seldato.blood.MainActivity;
import com.seldato.blood.WebViewActivity;
import com.seldato.blood.frame.user.ForgetPwdActivity;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.frame.user.RegisterActivity;
import com.seldato.blood.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: log in, register with the SMS code, reset a forgotten password, read the privacy policy. */
public class UserTest extends AppTest {
    private static final String PHONE = "13800138000";

    /** Clicks after the 500 ms double-click guard has passed, so the same view may be clicked again. */
    private static void tap(Activity activity, int id) {
        // 600 ms is 100 ms past the 500 ms guard. idleFor also runs any main-thread tasks that
        // fall due in that span, so a countdown that is running advances by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, id);
    }

    /** Fills the login form, taps login and returns the toast it gave (waiting for the server when asked). */
    private String login(LoginActivity login, String phone, String pwd, boolean server) throws Exception {
        // Without the reset the previous attempt's toast would still be the latest one. waitUntil
        // would then return at once, and the assertion would read stale text.
        ShadowToast.reset();
        type(login, R.id.phone_et, phone);
        type(login, R.id.pwd_et, pwd);
        tap(login, R.id.login_btn);
        // Validation failures pass server=false and read the toast straight after the tap. Only
        // answers from the server are waited for.
        if (server) waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginChecksThenShowsServerMessageThenOpensMain() throws Exception {
        // signIn leaves an account with password secret1 on the server, as the wrong-password and
        // success cases below rely on. Clearing the saved user afterwards makes the screen start
        // logged out.
        signIn(PHONE, "secret1");
        PreferenceUtil.clearUserInfo(app);
        LoginActivity login = start(LoginActivity.class);
        // The checks run in order: phone empty, phone format, password empty, password length. A
        // phone of " " counts as empty, and "12345" fails the format check.
        assertEquals("请输入手机号", login(login, " ", "secret1", false));
        assertEquals("请输入正确的手机号", login(login, "12345", "secret1", false));
        assertEquals("请输入密码", login(login, PHONE, "  ", false));
        // " 12345 " gives the length toast, so the password is judged without its surrounding
        // spaces: 5 characters, below the minimum of 6.
        assertEquals("密码至少为6位数", login(login, PHONE, " 12345 ", false));
        // Both of these pass local validation, so the messages come from the server: the right
        // phone with the wrong password, then an unregistered phone.
        assertEquals("密码错误", login(login, PHONE, "secret2", true));
        assertEquals("该手机号未注册", login(login, "13900139000", "secret1", true));
        assertFalse(PreferenceUtil.isLogin(app));

        assertEquals("登录成功", login(login, PHONE, "secret1", true));
        assertEquals(PHONE, PreferenceUtil.getUser(app).getLoginNo());
        // After a successful login the saved token equals the user's personId.
        assertEquals(PreferenceUtil.getUser(app).getPersonId(), PreferenceUtil.getStringValue(app, "user_token"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginAsksForMissingPermissionsAndReportsAnyRefusal() {
        LoginActivity login = start(LoginActivity.class);
        // With neither permission granted, starting the screen asks for both in one request.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // An empty result array, as when the request is cancelled, is reported as a refusal.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]); // cancelled
        assertEquals("没有获取读取手机权限，请到应用中心手动打开该权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ShadowToast.reset();
        login = start(LoginActivity.class);
        asked = shadowOf(login).getLastRequestedPermission();
        // A single denied result among the granted ones still gives the same toast.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有获取读取手机权限，请到应用中心手动打开该权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerSendsCodeCountsDownAndCreatesUserWhoCanLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.register_tv);
        RegisterActivity register = (RegisterActivity) follow();
        type(register, R.id.phone_et, PHONE);
        tap(register, R.id.code_obtain_tv);
        waitToast("已成功发送验证码,请查收!");
        TextView codeTV = register.findViewById(R.id.code_obtain_tv);
        // One second into the countdown the button is disabled and shows a label such as
        // "59s后重新获取".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(codeTV.isEnabled());
        assertTrue(codeTV.getText().toString().matches("5\\ds后重新获取"));

        type(register, R.id.pwd_et, "secret1");
        tap(register, R.id.commit_btn);
        // An empty code field is rejected before anything is sent, even though a code was
        // requested.
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        // The typed code is chosen to differ from the one the server sent: if the SMS held 000000,
        // then 111111 is typed.
        type(register, R.id.code_et, "000000".equals(server.lastSms(PHONE)) ? "111111" : "000000");
        tap(register, R.id.commit_btn);
        waitToast("验证码错误");
        // The rejected code created no user.
        assertEquals(0, server.table("users").size());

        // A further 60 seconds end the countdown, and the button returns to its enabled original
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeTV.isEnabled());
        assertEquals("获取验证码", codeTV.getText().toString());
        tap(register, R.id.code_obtain_tv);
        waitToast("已成功发送验证码,请查收!");
        type(register, R.id.code_et, server.lastSms(PHONE));
        tap(register, R.id.commit_btn);
        waitToast("注册成功");
        assertTrue(register.isFinishing());
        assertEquals(1, server.table("users").size());

        // The LoginActivity opened earlier is still usable, and it accepts the new account.
        assertEquals("登录成功", login(login, PHONE, "secret1", true));
    }

    @Test
    public void forgottenPasswordIsResetWithCodeAndNewOneWorks() throws Exception {
        signIn(PHONE, "secret1");
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.forget_tv);
        ForgetPwdActivity forget = (ForgetPwdActivity) follow();
        type(forget, R.id.phone_et, "13900139000");
        tap(forget, R.id.code_obtain_tv);
        // An unregistered phone is refused when the code is requested, before any code is sent.
        waitToast("该手机号未注册");
        type(forget, R.id.phone_et, PHONE);
        tap(forget, R.id.code_obtain_tv);
        waitToast("已成功发送验证码,请查收!");
        type(forget, R.id.code_et, server.lastSms(PHONE));
        tap(forget, R.id.commit_btn);
        waitToast("提交成功");
        assertTrue(forget.isFinishing());

        // After the reset the latest SMS to the phone is no longer the code but the new password.
        // That password then logs in, and the old one fails.
        String pwd = server.lastSms(PHONE);
        assertEquals("密码错误", login(login, PHONE, "secret1", true));
        assertEquals("登录成功", login(login, PHONE, pwd, true));
    }

    @Test
    public void agreementLinkOpensPrivacyPolicyPage() throws Exception {
        // With both permissions granted no request is made, and agree set to 0 makes the screen
        // open with the agreement dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceUtil.setIntValue(app, "agree", 0);
        start(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span covers 《隐私政策》. It is invoked directly rather than by touching
        // its text position.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);

        WebViewActivity page = (WebViewActivity) follow();
        assertEquals("服务协议", text(page, R.id.title_tv));
        assertEquals("http://api.host.example/show/about/userpermission.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The title bar's left button closes the page and starts no other activity.
        tap(page, R.id.title_left_btn);
        assertTrue(page.isFinishing());
        assertNull(nextStarted());
    }
}
