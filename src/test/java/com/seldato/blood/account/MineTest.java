/*
 * Exercises the screens reached from the mine page, each after a sign-in on the local backend
 * server: the points total with its retry after a failed load, the feedback form, and adding,
 * opening and deleting a relative. Results are read both from the screens and from the server's
 * tables.
 */
package com.seldato.blood.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.AppTest;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.frame.mine.RelateActivity;
import com.seldato.blood.frame.mine.RelateAddActivity;
import com.seldato.blood.frame.mine.ScoreActivity;
import com.seldato.blood.frame.mine.SuggestActivity;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.DynaTextEditLayout;
import com.seldato.blood.view.LoadRetryView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine page screens: points, feedback and relatives, against the backend stand-in. */
public class MineTest extends AppTest {

    /**
     * Sets the text of a custom edit row's inner field.
     */
    private static void field(Activity a, int id, String text) {
        ((DynaTextEditLayout) a.findViewById(id)).getContentET().setText(text);
    }

    @Test
    public void pointsShowTheTotalAndRetryAfterAFailure() throws Exception {
        UserBean user = signIn("13800000011", "pass123");
        for (String day : new String[]{"2024-01-01", "2024-01-02"}) {
            // Two step records are stored for the user before the screen loads; the total shown is
            // checked only after a retry.
            call("userstep/addStep.json", "{\"personId\":\"" + user.getPersonId() + "\",\"stepnum\":\"3500\",\"createtime\":\"" + day + "\"}");
        }
        // An unknown person id makes the first load fail with the server's message, which must
        // leave the retry layout visible.
        PreferenceUtil.setStringValue(app, "user_token", "nobody");
        ScoreActivity a = start(ScoreActivity.class);
        LoadRetryView load = a.findViewById(R.id.load_layout);
        waitToast("用户不存在");
        waitUntil(() -> load.getRetryLayout().getVisibility() == View.VISIBLE);

        PreferenceUtil.setStringValue(app, "user_token", user.getPersonId());
        // Restoring the real id and tapping retry must reload and hide the whole loading view on
        // success.
        load.getRetryTV().performClick();
        waitUntil(() -> load.getVisibility() == View.GONE);
        assertEquals("6", text(a, R.id.score_tv));
    }

    @Test
    public void feedbackNeedsTextThenIsSentAndCloses() throws Exception {
        signIn("13800000012", "pass123");
        SuggestActivity a = start(SuggestActivity.class);
        type(a, R.id.content_et, "   ");
        submit(a, R.id.commit_btn, "请输入您的宝贵意见");
        // The counter reports the raw length, three spaces, even though the text is rejected as
        // empty.
        assertEquals("3", text(a, R.id.count_tv));
        type(a, R.id.content_et, " 字太小了 ");
        submit(a, R.id.commit_btn, "提交成功");
        assertTrue(a.isFinishing());
        // The server holds the text without its surrounding spaces.
        assertEquals("字太小了", server.table("feedback").get(0).getAsJsonObject().get("feedbackContent").getAsString());
    }

    @Test
    public void relativesAddListOpenAndDelete() throws Exception {
        UserBean kin = signIn("13800000014", "pass123");
        // Signed in last, this user is the one stored on the device; the first user serves only as
        // the relative to add.
        signIn("13800000013", "pass123");
        RelateActivity list = start(RelateActivity.class);
        RecyclerView rv = list.findViewById(R.id.data_rv);
        waitUntil(() -> !((com.scwang.smartrefresh.layout.SmartRefreshLayout) list.findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals(0, rv.getAdapter().getItemCount());

        click(list, R.id.add_layout);
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // Started with the intent the list sent for a result, so receiveResult below matches that
        // request.
        RelateAddActivity add = start(RelateAddActivity.class, addIntent);
        submit(add, R.id.commit_btn, "请输入昵称");
        field(add, R.id.nick_layout, "妈妈");
        submit(add, R.id.commit_btn, "请输入手机号");
        // Ten digits, rejected by the format check.
        field(add, R.id.phone_layout, "2380000001");
        submit(add, R.id.commit_btn, "请输入正确的手机号");
        field(add, R.id.phone_layout, "13900000000");
        submit(add, R.id.commit_btn, "该手机号未注册");
        // The signed-in user's own number is refused and the screen stays open.
        field(add, R.id.phone_layout, "13800000013");
        submit(add, R.id.commit_btn, "不能添加自己为亲属");
        assertFalse(add.isFinishing());
        field(add, R.id.phone_layout, "13800000014");
        submit(add, R.id.commit_btn, "添加成功");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its row views only during layout, which the test runs by hand so
        // getChildAt(0) returns a row.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        assertEquals("妈妈", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("13800000014", ((TextView) row.findViewById(R.id.account_tv)).getText().toString());

        // Tapping a relative opens that relative's trend page, keyed by their person id.
        row.findViewById(R.id.item_layout).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewCommActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://appserver.example/show/report/myTrend.html?personId=" + kin.getPersonId(),
                web.getStringExtra(WebViewCommActivity.APPLY_URL));

        row.findViewById(R.id.del_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling only dismisses the dialog; the server's row must still be there.
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, server.table("relatives").size());
        row.findViewById(R.id.del_layout).performClick();
        // Cleared so an earlier toast cannot satisfy the wait below.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        waitToast("删除成功");
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(0, server.table("relatives").size());
    }
}
