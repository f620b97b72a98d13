/*
 * Drives the account screens after signing a user in through the local backend server's own
 * endpoints: the profile screen, the real-name check, password change and switching between linked
 * accounts. Each test checks both what a screen shows and what ends up stored, on the device
 * through PreferenceUtil and in the server's tables. Toasts are the signal that each validation or
 * request has finished.
 */
package com.seldato.blood.account;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.google.gson.JsonObject;
import com.seldato.blood.AppTest;
import com.seldato.blood.MainActivity;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.event.UserEvent;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.frame.user.ModPwdActivity;
import com.seldato.blood.frame.user.UserAccountActivity;
import com.seldato.blood.frame.user.UserAccountAddActivity;
import com.seldato.blood.frame.user.UserAuthActivity;
import com.seldato.blood.frame.user.UserInfoActivity;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.DynaTextEditLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account: profile, real-name check, password change and account switching, against the backend stand-in. */
public class AccountTest extends AppTest {

    /**
     * Returns the custom edit row for the given id; passing null only looks it up, any other value
     * replaces its text first.
     */
    private static DynaTextEditLayout field(Activity a, int id, String text) {
        DynaTextEditLayout layout = a.findViewById(id);
        if (text != null) layout.getContentET().setText(text);
        return layout;
    }

    @Test
    public void profileSavesNameAndAddressAndShowsIdFieldsReadOnly() throws Exception {
        UserBean user = signIn("13800000001", "pass123");
        // Only the ID number and name are sent, so the sex and birth date checked below must come
        // from the ID number.
        JsonObject auth = call("usercenter/addIdCard.json", "{\"personId\":\"" + user.getPersonId()
                + "\",\"idCard\":\"110101199003071244\",\"personName\":\"张三\"}");
        // Stores the user returned by the check, so the stored user carries the ID number the
        // profile screen is expected to show.
        PreferenceUtil.saveUser(app, GsonUtils.fromJson(auth.get("appVO").toString(), UserBean.class));
        AtomicInteger events = new AtomicInteger();
        // Subscribes with the test itself as the key, so the finally block drops exactly this
        // callback and later tests on the shared default bus never see it.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<UserEvent>() {
            @Override
            public void onEvent(UserEvent e) {
                events.incrementAndGet();
            }
        });
        try {
            UserInfoActivity a = start(UserInfoActivity.class);
            assertEquals("110101199003071244", field(a, R.id.id_layout, null).getContentET().getText().toString());
            assertEquals("女", field(a, R.id.sex_layout, null).getContentET().getText().toString());
            assertEquals("1990-03-07", field(a, R.id.birth_layout, null).getContentET().getText().toString());
            assertFalse(field(a, R.id.id_layout, null).getContentET().isEnabled());
            assertFalse(field(a, R.id.birth_layout, null).getContentET().isEnabled());
            assertEquals("张三", field(a, R.id.name_layout, null).getContentET().getText().toString());

            // Whitespace alone counts as no name.
            field(a, R.id.name_layout, "  ");
            submit(a, R.id.commit_btn, "请输入姓名");
            field(a, R.id.name_layout, "李四");
            submit(a, R.id.commit_btn, "请输入地址");
            field(a, R.id.addr_layout, "北京市东城区");
            submit(a, R.id.commit_btn, "保存成功");
            assertTrue(a.isFinishing());
            UserBean saved = PreferenceUtil.getUser(app);
            assertEquals("李四", saved.getPersonName());
            assertEquals("北京市东城区", saved.getAddress());
            assertEquals("110101199003071244", saved.getIdCard());
            // Exactly one user event is expected per save; none or a second one fails here.
            assertEquals(1, events.get());
            // Only one user was registered in this test, so the first row of the users table is
            // this user.
            JsonObject row = server.table("users").get(0).getAsJsonObject();
            assertEquals("李四", row.get("personName").getAsString());
            assertEquals("北京市东城区", row.get("address").getAsString());
        } finally {
            RxBus.getDefault().unregister(this);
        }
    }

    @Test
    public void realNameCheckReplacesUserAndMarksMinePage() throws Exception {
        UserBean user = signIn("13800000002", "pass123");
        // Granted before the main screen starts, so the test does not depend on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class);
        ImageView authIV = main.findViewById(R.id.auth_iv);
        // The auth icon starts enabled; after the check the same already-open main screen must
        // disable it and swap its drawable without being restarted.
        assertTrue(authIV.isEnabled());

        UserAuthActivity a = start(UserAuthActivity.class);
        // With every field empty, the name is the first thing checked.
        submit(a, R.id.commit_btn, "请输入姓名");
        field(a, R.id.name_layout, "王五");
        // Rejected ID numbers: seventeen characters, a letter in the seventeenth place, and a last
        // character other than a digit or X.
        for (String bad : new String[]{"11010119900307123", "1101011990030712X3", "11010119900307123Y"}) {
            field(a, R.id.id_layout, bad);
            submit(a, R.id.commit_btn, "请输入正确的身份证号");
        }
        // A lowercase check letter is accepted and, as asserted below, saved upper-cased.
        field(a, R.id.id_layout, "11010119900307123x");
        submit(a, R.id.commit_btn, "保存成功");
        assertTrue(a.isFinishing());

        UserBean saved = PreferenceUtil.getUser(app);
        assertEquals(user.getPersonId(), saved.getPersonId());
        assertEquals("13800000002", saved.getLoginNo());
        assertEquals("王五", saved.getPersonName());
        assertEquals("11010119900307123X", saved.getIdCard());
        assertEquals("M", saved.getSex());
        assertEquals("1990-03-07", saved.getBirthDate());
        assertFalse(authIV.isEnabled());
        assertEquals(R.drawable.icon_auth_yes, shadowOf(authIV.getDrawable()).getCreatedFromResId());

        UserInfoActivity info = start(UserInfoActivity.class);
        assertEquals("男", field(info, R.id.sex_layout, null).getContentET().getText().toString());
    }

    @Test
    public void changePasswordChecksThenOnlyNewPasswordLogsIn() throws Exception {
        signIn("13800000003", "oldpass");
        // The submissions walk the checks in order: old password present, at least six characters,
        // new password present, at least six characters, then the server's check of the old one.
        ModPwdActivity a = start(ModPwdActivity.class);
        submit(a, R.id.commit_btn, "请输入旧密码");
        type(a, R.id.pwd_et, "12345");
        submit(a, R.id.commit_btn, "密码至少为6位数");
        type(a, R.id.pwd_et, "wrongpw");
        submit(a, R.id.commit_btn, "请输入新密码");
        // Four letters and a trailing space fall short of six whether or not the space is trimmed.
        type(a, R.id.new_pwd_et, "newp ");
        submit(a, R.id.commit_btn, "密码至少为6位数");
        type(a, R.id.new_pwd_et, "newpass");
        submit(a, R.id.commit_btn, "原密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.pwd_et, "oldpass");
        submit(a, R.id.commit_btn, "修改成功,请重新登录");
        assertTrue(a.isFinishing());
        // A successful change signs the user out and requests the login screen, which follow()
        // then starts.
        assertNull(PreferenceUtil.getUser(app));
        assertFalse(PreferenceUtil.isLogin(app));

        LoginActivity login = (LoginActivity) follow();
        type(login, R.id.phone_et, "13800000003");
        type(login, R.id.pwd_et, "oldpass");
        submit(login, R.id.login_btn, "密码错误");
        type(login, R.id.pwd_et, "newpass");
        submit(login, R.id.login_btn, "登录成功");
        assertTrue(PreferenceUtil.isLogin(app));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addAccountsThenSwitchToAnother() throws Exception {
        UserBean me = signIn("13800000004", "mypass1");
        UserBean other = signIn("13800000005", "other12");
        // The second sign-in overwrote the stored user, so the first account is restored as the
        // signed-in one.
        PreferenceUtil.saveUser(app, me);
        PreferenceUtil.setStringValue(app, "user_token", me.getPersonId());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity oldMain = start(MainActivity.class);

        UserAccountActivity list = start(UserAccountActivity.class);
        ViewGroup rows = list.findViewById(R.id.container_layout);
        // The list starts empty; even the signed-in number must be added before it appears.
        assertEquals(0, rows.getChildCount());

        // Each row is phone, password and expected toast: a new number, a repeat of it, a
        // ten-digit phone, a five-character password, a wrong password, an unregistered number,
        // and finally the second user.
        String[][] adds = {{"13800000004", "mypass1", "添加成功"}, {"13800000004", "mypass1", "该手机号已添加"},
                {"1380000000", "other12", "请输入正确的手机号"}, {"13800000005", "other", "密码至少为6位数"},
                {"13800000005", "wrong12", "密码错误"}, {"13900000009", "other12", "该手机号未注册"},
                {"13800000005", "other12", "添加成功"}};
        for (String[] add : adds) {
            UserAccountAddActivity a = start(UserAccountAddActivity.class);
            type(a, R.id.phone_et, add[0]);
            type(a, R.id.pwd_et, add[1]);
            submit(a, R.id.commit_btn, add[2]);
            // Only a successful add closes the screen, and then with RESULT_OK for the list to act
            // on.
            assertEquals(add[2].equals("添加成功"), a.isFinishing());
            if (a.isFinishing()) {
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            }
        }
        assertEquals(2, server.table("users").size());
        // The screen rebuilds its list when the add screen answers OK.
        click(list, R.id.add_layout);
        // receiveResult needs the intent the list started for a result, taken from the shadow's
        // record of that start.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2, rows.getChildCount());
        ViewGroup mine = (ViewGroup) rows.getChildAt(0), switchable = (ViewGroup) rows.getChildAt(1);
        assertEquals(R.drawable.icon_user_account_yes, shadowOf(((ImageView) mine.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The signed-in account's row has no click listener, so it cannot be switched to.
        assertFalse(mine.performClick());
        assertEquals(R.drawable.icon_user_account_no, shadowOf(((ImageView) switchable.getChildAt(0)).getDrawable()).getCreatedFromResId());

        while (nextStarted() != null) ;
        ShadowToast.reset();
        // Moves the clock past the double-tap guard, as submit does, since the switch is a row
        // click rather than a button id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(switchable.performClick());
        waitToast("切换成功");
        assertEquals(other.getPersonId(), PreferenceUtil.getPersonId(app));
        assertEquals("13800000005", PreferenceUtil.getUser(app).getLoginNo());
        // Switching closes the old main screen and the list and opens a fresh main screen for the
        // new account.
        assertTrue(oldMain.isFinishing());
        assertTrue(list.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
