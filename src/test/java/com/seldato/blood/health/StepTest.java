/*
 * Drives the step feature through shadow sensors. Sensor events reach StepService, and
 * StepActivity binds to that same service to show the live count. The results are checked in three
 * places: on screen, in the local StepData table and in the server's "steps" table. In every test
 * that uses the service, the sensor is registered before the service is created, and each of those
 * tests destroys the service at its end. Server rows are posted through call. The history test
 * only reads rows back through StepHistoryActivity.
 */
package com.seldato.blood.health;

import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.seldato.blood.AppTest;
import com.seldato.blood.bean.StepData;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.db.DaoManager;
import com.seldato.blood.db.StepDaoUtil;
import com.seldato.blood.frame.home.StepActivity;
import com.seldato.blood.frame.home.StepHistoryActivity;
import com.seldato.blood.step.StepService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps: the counting service and its screen, the history list. */
public class StepTest extends AppTest {
    /**
     * Built in the same yyyy-MM-dd form that LocalDate.toString gives, so server rows, local rows
     * and the chart label can all be compared with it as plain strings.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private Sensor sensor(int type) {
        // The new shadow sensor is added to the shadow manager's sensor list, so the app finds it
        // there when it asks the SensorManager.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    private void feed(Sensor sensor, float value) {
        // Sends one single-value event to the listeners on the manager. The timestamp stays at 1
        // because the tests only depend on the value.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value}).setTimestamp(1).build());
    }

    /** Creates the service and lets bindService hand out its binder, as Android would for this process. */
    private ServiceController<StepService> stepService() {
        // create() runs onCreate. Passing the binder from onBind to the shadow makes any
        // bindService for StepService hand back this instance, so the screen talks to the same
        // service the test feeds.
        ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.get().onBind(null));
        return service;
    }

    private void addStep(UserBean user, String day, int steps) throws Exception {
        // The JSON body is built by concatenation, with stepnum left unquoted so the server reads
        // it as a number.
        call("userstep/addStep.json", "{\"personId\":\"" + user.getPersonId() + "\",\"createtime\":\"" + day + "\",\"stepnum\":" + steps + "}");
    }

    private int serverSteps(UserBean user) {
        // Scans the table for the first row with this personId and today's date. It returns -1
        // when there is none, which keeps a waitUntil polling.
        for (int i = 0; i < server.table("steps").size(); i++) {
            JsonObject r = server.table("steps").get(i).getAsJsonObject();
            if (user.getPersonId().equals(r.get("personId").getAsString()) && TODAY.equals(r.get("createtime").getAsString())) {
                return r.get("stepnum").getAsInt();
            }
        }
        return -1;
    }

    private List<StepData> rows() {
        DaoManager.getInstance().getDaoSession().clear(); // read the table, not the session's cache
        return new StepDaoUtil(app).queryAllTask();
    }

    @Test
    public void countsStepsKeepsDayRowUploadsAndShowsRankPointsChart() throws Exception {
        // Another user has 5000 steps today, above the 2500 posted for me, which is why the rank
        // shown below is 2.
        addStep(signIn("13800000081", "pass123"), TODAY, 5000);
        UserBean me = signIn("13800000080", "pass123");
        addStep(me, LocalDate.now().minusDays(1).toString(), 3000);
        addStep(me, TODAY, 2500);
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        ServiceController<StepService> service = stepService();

        StepActivity screen = start(StepActivity.class);
        waitUntil(() -> screen.findViewById(R.id.load_layout).getVisibility() == View.GONE);
        assertEquals("2", text(screen, R.id.rank_tv));
        assertEquals("2", text(screen, R.id.score_tv));
        LineChart chart = screen.findViewById(R.id.chart);
        // The first data set holds one point per day for seven days, with today last. Index 6 is
        // today's 2500 and index 5 is yesterday's 3000.
        List<Entry> week = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(7, week.size());
        assertEquals(2500f, week.get(6).getY(), 0);
        assertEquals(3000f, week.get(5).getY(), 0);
        // substring(5) drops the year, and replacing the dash gives the month/day form used for
        // the last axis label.
        assertEquals(TODAY.substring(5).replace('-', '/'), chart.getXAxis().label(6));

        // The live count starts at 0, even though the server already holds 2500 for today.
        assertEquals("0", text(screen, R.id.step_tv));
        // The first counter value, 100, only sets the base. 112 then gives 112 - 100 = 12.
        feed(counter, 100);
        feed(counter, 112);
        assertEquals("12", text(screen, R.id.step_tv));
        // The upload happens on its own. For the first row for me today to read 12, the 2500
        // posted earlier must have been replaced, not added to.
        waitUntil(() -> serverSteps(me) == 12);
        feed(counter, 130);
        assertEquals("30", text(screen, R.id.step_tv));
        // Still one local row for today, holding 130 - 100 = 30 as a string.
        assertEquals(1, rows().size());
        assertEquals(TODAY, rows().get(0).getToday());
        assertEquals("30", rows().get(0).getStep());

        // Destroying the service is what sends the final 30 to the server.
        service.destroy();
        waitUntil(() -> serverSteps(me) == 30);
    }

    @Test
    public void closedStepScreenIsNotCalledAndTheNextOneIsLive() throws Exception {
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        ServiceController<StepService> service = stepService();
        ActivityController<StepActivity> first = Robolectric.buildActivity(StepActivity.class).setup();
        // Waits until the screen has bound to the service and shown its first count.
        waitUntil(() -> "0".equals(text(first.get(), R.id.step_tv)));
        feed(counter, 10);
        feed(counter, 15);
        // 15 - 10 = 5.
        assertEquals("5", text(first.get(), R.id.step_tv));

        // a step between the screen's onDestroy and the service's onUnbind must not reach it
        first.pause().stop().destroy();
        // The service keeps counting (20 - 10 = 10), but the destroyed screen must still show 5.
        feed(counter, 20);
        assertEquals("5", text(first.get(), R.id.step_tv));

        StepActivity second = start(StepActivity.class);
        // A new screen starts from the service's current total of 10. Then 23 - 10 = 13 reaches
        // only this screen.
        assertEquals("10", text(second, R.id.step_tv));
        feed(counter, 23);
        assertEquals("13", text(second, R.id.step_tv));
        assertEquals("5", text(first.get(), R.id.step_tv));
        service.destroy();
    }

    @Test
    public void counterCountsOnlyRisesDetectorCountsEventsAndTodaysRowIsResumed() {
        // Today's row exists with 7 before the service is created, and the new service resumes
        // from it.
        new StepDaoUtil(app).insertTask(new StepData(null, TODAY, "7"));
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
        assertEquals(7, service.get().getStepCount());
        feed(counter, 5000); // the counter counts since boot: its first value is no step of today
        assertEquals(7, service.get().getStepCount());
        // 7 + (5003 - 5000) = 10.
        feed(counter, 5003);
        assertEquals(10, service.get().getStepCount());
        // 2 is below the last value, 5003, so it becomes the new base and 4 adds 2, giving 12.
        feed(counter, 2); // restarted after a reboot
        feed(counter, 4);
        assertEquals(12, service.get().getStepCount());
        service.destroy();

        // With the counter removed, only the detector is left. In the new service each detector
        // event adds one step whatever its value: the row's 12 becomes 14 after two events.
        shadowOf(sensors()).removeSensor(counter);
        Sensor detector = sensor(Sensor.TYPE_STEP_DETECTOR);
        service = Robolectric.buildService(StepService.class).create();
        feed(detector, 1);
        feed(detector, 1);
        assertEquals(14, service.get().getStepCount());
        service.destroy();
        // Both services wrote into the same single row for today.
        assertEquals(1, rows().size());
        assertEquals("14", rows().get(0).getStep());
    }

    @Test
    public void historyListsDaysWithStepsCaloriesAndDistance() throws Exception {
        UserBean me = signIn("13800000082", "pass123");
        // Two past days. The list below expects the newer day first.
        addStep(me, "2024-05-01", 8000);
        addStep(me, "2024-05-02", 1234);
        StepHistoryActivity history = start(StepHistoryActivity.class);
        RecyclerView rv = history.findViewById(R.id.data_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Measuring and laying out the RecyclerView makes it create child views, so getChildAt
        // returns the rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // The expected numbers fit 0.04 calories and 0.0007 km per step. 8000 steps give 320.0 and
        // 5.60. 1234 steps give 49.36, shown as 49.4, and 0.8638, shown as 0.86.
        String[][] want = {{"2024-05-02", "1234", "49.4", "0.86"}, {"2024-05-01", "8000", "320.0", "5.60"}};
        int[] ids = {R.id.date_tv, R.id.step_tv, R.id.calorie_tv, R.id.mileage_tv};
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(want[row][i], ((TextView) rv.getChildAt(row).findViewById(ids[i])).getText().toString());
            }
        }
        assertTrue(history.findViewById(R.id.load_layout).getVisibility() == View.GONE);
    }
}
