/*
 * Covers blood-pressure readings end to end: the input screen's checks and local save, the result
 * screen's values and category marks, the background service that uploads saved readings, the list
 * with swipe-to-delete and refresh, and the measure centre's links. Readings reach the server
 * either through BloodService, driven by hand with a ServiceController, or directly through
 * upload(); local rows are read with BloodDaoUtil. Input validation answers within the click, so
 * enter() does not wait for toasts, while steps that go over the network use waitUntil.
 */
package com.seldato.blood.blood;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldato.blood.AppTest;
import com.seldato.blood.MainActivity;
import com.seldato.blood.base.BloodService;
import com.seldato.blood.base.WebViewBaseActivity;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.db.BloodDaoUtil;
import com.seldato.blood.event.BloodLastEvent;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.frame.home.BloodActivity;
import com.seldato.blood.frame.home.BloodInputActivity;
import com.seldato.blood.frame.home.BloodListActivity;
import com.seldato.blood.frame.home.BloodMeasureActivity;
import com.seldato.blood.frame.home.BloodResultActivity;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.DynaTextEditLayout;
import com.seldato.blood.view.SlideRecyclerView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blood pressure: enter a reading, its result, the upload service, the list with swipe-delete, the measure centre. */
public class BloodTest extends AppTest {

    /** Fills the three input rows (收缩压, 舒张压, 心率) and taps commit, past the double-tap guard. */
    private static void enter(Activity input, String high, String low, String heart) {
        ((DynaTextEditLayout) input.findViewById(R.id.diastolic_layout)).getContentET().setText(high);
        ((DynaTextEditLayout) input.findViewById(R.id.systolic_layout)).getContentET().setText(low);
        ((DynaTextEditLayout) input.findViewById(R.id.heart_layout)).getContentET().setText(heart);
        // Moves the clock past the double-tap guard; the validation toast appears within the click
        // itself, so no wait follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(input, R.id.commit_btn);
    }

    /** The caption under a value on the result screen. */
    private static String label(Activity activity, int id) {
        // Expects the value view and its caption to share a parent, with the caption as that
        // parent's second child.
        return ((TextView) ((ViewGroup) activity.findViewById(id).getParent()).getChildAt(1)).getText().toString();
    }

    private static BloodBean reading(int high, int low, int heart) {
        BloodBean bean = new BloodBean();
        bean.setHighpressure(high);
        bean.setLowvoltage(low);
        bean.setPulse(heart);
        // The minute digit comes from the pulse's last digit, so pulses 71 and 72 give minutes 01
        // and 02.
        bean.setCreateTime("2024-05-01 08:0" + heart % 10 + ":00");
        return bean;
    }

    /**
     * Posts a reading straight to the server, past the app; the pulse is always 70.
     */
    private JsonObject upload(UserBean user, int high, int low, String time) throws Exception {
        return call("usermedical/addMedicalRecord.json", "{\"personId\":\"" + user.getPersonId() + "\",\"highpressure\":"
                + high + ",\"lowvoltage\":" + low + ",\"pulse\":70,\"createTime\":\"" + time + "\"}");
    }

    @Test
    public void inputChecksEachValueThenSavesAndOpensResult() throws Exception {
        Activity measure = start(BloodMeasureActivity.class);
        click(measure, com.seldato.blood.res.R.id.title_right_btn);
        Activity input = follow();
        assertEquals(BloodInputActivity.class, input.getClass());
        // Cases: empty systolic, systolic 301 out of range, empty diastolic, diastolic above
        // systolic, empty heart rate.
        String[][] wrong = {{"", "80", "70", "请输入正确的收缩压"}, {"301", "80", "70", "请输入正确的收缩压"},
                {"120", "", "70", "请输入正确的舒张压"}, {"100", "110", "70", "收缩压必须大于等于舒张压"},
                {"120", "80", "", "请输入正确的心率"}};
        for (String[] c : wrong) {
            enter(input, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No rejected entry may reach the local database.
        assertTrue(new BloodDaoUtil(app).isEmpty());

        enter(input, "135", "88", "72");
        List<BloodBean> saved = new BloodDaoUtil(app).queryAllTask();
        assertEquals(1, saved.size());
        assertEquals(135, saved.get(0).getHighpressure());
        assertEquals(88, saved.get(0).getLowvoltage());
        // A valid reading is saved locally, closes the input screen and requests the result
        // screen.
        assertTrue(input.isFinishing());
        Activity result = follow();
        assertEquals(BloodResultActivity.class, result.getClass());
        assertEquals("135", text(result, R.id.diastolic_tv));
    }

    @Test
    public void resultShowsValuesUnderTheirLabelsAndMarksTheCategory() throws Exception {
        Activity input = start(BloodInputActivity.class);
        // The row with id diastolic_layout carries the 收缩压 caption, so enter() fills it with the
        // first, higher value, and the result screen shows that value in diastolic_tv.
        ViewGroup highRow = (ViewGroup) ((ViewGroup) input.findViewById(R.id.diastolic_layout)).getChildAt(0);
        assertEquals("收缩压", ((TextView) highRow.getChildAt(0)).getText().toString());
        enter(input, "135", "88", "72");
        Activity result = follow();
        assertEquals("收缩压(mmHg)", label(result, R.id.diastolic_tv));
        assertEquals("135", text(result, R.id.diastolic_tv));
        assertEquals("舒张压(mmHg)", label(result, R.id.systolic_tv));
        assertEquals("88", text(result, R.id.systolic_tv));
        // pulse_tv shows the difference between the two pressures: 135 − 88 = 47.
        assertEquals("47", text(result, R.id.pulse_tv));
        assertEquals("72", text(result, R.id.heart_tv));
        // The time depends on the clock, so only its format is checked.
        assertTrue(text(result, R.id.date_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        click(result, R.id.commit_btn);
        assertEquals(BloodMeasureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void parseBloodMarksOneCategoryWithItsAdvice() {
        int[] status = {R.id.status_view1, R.id.status_view2, R.id.status_view3, R.id.status_view4,
                R.id.status_view5, R.id.status_view6, R.id.status_view7, R.id.status_view8};
        // high, low, the marked view (1..8), the start of its advice
        Object[][] cases = {{110, 70, 1, "您的血压状态保持的很好"}, {119, 80, 2, "您此次测量血压数据偏高"},
                {130, 92, 3, "您的血压还不是最优的哦"}, {130, 105, 4, "您的血压为二级高血压"},
                {150, 105, 4, "您的血压为二级高血压"}, {130, 112, 5, "您的血压状况较危险"}, {180, 90, 5, "您的血压状况较危险"},
                {145, 85, 6, "您的血压状况较危险"}, {170, 85, 7, "您的血压状况较危险"}, {180, 85, 8, "您的血压状况较危险"}};
        // Each case builds a fresh result screen from a reading passed as JSON in the RESULT
        // extra; the mark depends on both values, so 130/105 and 150/105 both mark view 4, while
        // 180/90 marks view 5 and 180/85 marks view 8.
        for (Object[] c : cases) {
            Intent intent = new Intent(app, BloodResultActivity.class).putExtra(BloodResultActivity.RESULT,
                    GsonUtils.toJson(reading((int) c[0], (int) c[1], 70), BloodBean.class));
            Activity result = start(BloodResultActivity.class, intent);
            for (int i = 0; i < status.length; i++) {
                int mark = ((ViewGroup) result.findViewById(status[i])).getChildAt(0).getVisibility();
                // Exactly one of the eight marks may be visible; the message names the reading and
                // view so a failure shows which case broke.
                assertEquals(c[0] + "/" + c[1] + " view " + (i + 1), i + 1 == (int) c[2] ? View.VISIBLE : View.INVISIBLE, mark);
            }
            assertTrue(c[0] + "/" + c[1], text(result, R.id.suggest_tv).startsWith((String) c[3]));
        }
    }

    @Test
    public void serviceUploadsSavedReadingAndHomeCardShowsIt() throws Exception {
        UserBean user = signIn("13800000001", "pass123");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = start(MainActivity.class);
        // Starting the main screen only requests the service; Robolectric does not run it, so the
        // test creates it itself and destroys it in finally.
        assertEquals(BloodService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<BloodService> service = Robolectric.buildService(BloodService.class).create();
        try {
            // With no readings the home card first shows 0, which also confirms its first load
            // ended before a reading is entered.
            waitUntil(() -> "0".equals(text(main, R.id.systolic_tv)));
            enter(start(BloodInputActivity.class), "135", "88", "72");
            waitUntil(() -> "135".equals(text(main, R.id.systolic_tv)));
            assertEquals("88", text(main, R.id.diastolic_tv));
            JsonArray rows = server.table("bloods");
            assertEquals(1, rows.size());
            JsonObject row = rows.get(0).getAsJsonObject();
            assertEquals(user.getPersonId(), row.get("personId").getAsString());
            assertEquals(135, row.get("highpressure").getAsInt());
            assertEquals(88, row.get("lowvoltage").getAsInt());
            assertEquals(72, row.get("pulse").getAsInt());
            // After a successful upload the local copy is removed.
            assertTrue(new BloodDaoUtil(app).isEmpty());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void serviceSendsRowsLeftFromBeforeAndKeepsRefusedOnes() throws Exception {
        signIn("13800000002", "pass123");
        BloodDaoUtil dao = new BloodDaoUtil(app);
        dao.insertTask(reading(120, 0, 71));    // the app lets 舒张压 0 through; the server refuses it
        dao.insertTask(reading(125, 80, 72));
        List<Object> last = new ArrayList<>();
        RxBus.getDefault().subscribe(this, new RxBus.Callback<BloodLastEvent>() {
            @Override
            public void onEvent(BloodLastEvent event) {
                last.add(event);
            }
        });
        // Both rows are in the local table before the service is created, and nothing else is
        // entered, so the service must send them on its own.
        ServiceController<BloodService> service = Robolectric.buildService(BloodService.class).create();
        try {
            waitUntil(() -> !last.isEmpty());
            Thread.sleep(300);   // the refused row's answer (sent first) has come back too
            // Runs the main-looper callback for that late answer before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.table("bloods").size());
            assertEquals(125, server.table("bloods").get(0).getAsJsonObject().get("highpressure").getAsInt());
            List<BloodBean> kept = dao.queryAllTask();
            assertEquals(1, kept.size());
            // The refused reading stays in the local table while the accepted one is removed.
            assertEquals(0, kept.get(0).getLowvoltage());
            // Only one BloodLastEvent arrives, so the refused upload posts none.
            assertEquals(1, last.size());
        } finally {
            RxBus.getDefault().unregister(this);
            service.destroy();
        }
    }

    @Test
    public void listShowsReadingsAndSwipedRowDeletesOnServer() throws Exception {
        UserBean user = signIn("13800000003", "pass123");
        upload(user, 118, 76, "2024-05-01 08:00:00");
        // The second upload's record id is kept to prove later that it was the one deleted.
        String id = upload(user, 135, 88, "2024-05-02 08:00:00").getAsJsonObject("appVO").get("medicalrecordId").getAsString();
        BloodListActivity list = start(BloodListActivity.class);
        SlideRecyclerView rv = list.findViewById(R.id.data_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Advances the clock 100 ms so work posted after the data arrives runs before the row
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Rows are newest first: child 0 is the later 135/88 reading, with the fixed pulse 70 from
        // upload().
        ViewGroup row = (ViewGroup) rv.getChildAt(0);
        assertEquals("135/88 mmHg", ((TextView) row.findViewById(R.id.blood_tv)).getText().toString());
        assertEquals("70 bpm", ((TextView) row.findViewById(R.id.heart_tv)).getText().toString());
        assertEquals("2024-05-02 08:00:00", ((TextView) row.findViewById(R.id.date_tv)).getText().toString());
        assertEquals("正常高值", ((TextView) row.findViewById(R.id.result_tv)).getText().toString());

        // swipe the row left: its delete button slides in
        View delete = row.findViewById(R.id.tv_delete);
        // The swipe starts 20 px from the row's right edge at its vertical middle; ten moves of 40
        // px each carry it 400 px left over 100 ms, and ACTION_UP comes at the same point 20 ms
        // later.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        assertTrue(delete.getWidth() > 0);
        // A full swipe leaves the row scrolled by exactly the delete button's width.
        assertEquals(delete.getWidth(), row.getScrollX());

        assertTrue(delete.performClick());
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // Deleting also scrolls the row back to rest.
        assertEquals(0, row.getScrollX());
        JsonArray rows = server.table("bloods");
        assertEquals(1, rows.size());
        // The remaining server row is not the deleted one.
        assertTrue(!id.equals(rows.get(0).getAsJsonObject().get("medicalrecordId").getAsString()));
    }

    @Test
    public void listRefreshShowsNewReadingsAndReportsFailure() throws Exception {
        UserBean user = signIn("13800000004", "pass123");
        BloodListActivity list = start(BloodListActivity.class);
        SlideRecyclerView rv = list.findViewById(R.id.data_rv);
        RefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // Waits for the first refresh to finish before reading the empty list.
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(0, rv.getAdapter().getItemCount());

        upload(user, 118, 76, "2024-05-01 08:00:00");
        // autoRefresh runs the same load as a pull, picking up the reading just posted.
        refresh.autoRefresh();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        // an unknown user: the server's message, then the list's own, and the refresh ends
        PreferenceUtil.setStringValue(app, "user_token", "nobody");
        refresh.autoRefresh();
        waitToast("获取失败");
        waitUntil(() -> refresh.getState() == RefreshState.None);
        // The failed refresh keeps the earlier item instead of clearing the list.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void measureCentreOpensMeasuringTrendAndList() throws Exception {
        UserBean user = signIn("13800000005", "pass123");
        Activity centre = start(BloodActivity.class);
        click(centre, R.id.measure_layout);
        assertEquals(BloodMeasureActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(centre, R.id.chart_layout);
        Intent trend = nextStarted();
        assertEquals(WebViewCommActivity.class.getName(), trend.getComponent().getClassName());
        // The trend link carries the signed-in user's person id.
        assertEquals("https://appserver.example/show/report/myTrend.html?personId=" + user.getPersonId(),
                trend.getStringExtra(WebViewBaseActivity.APPLY_URL));
        click(centre, R.id.gather_layout);
        assertEquals(BloodListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
