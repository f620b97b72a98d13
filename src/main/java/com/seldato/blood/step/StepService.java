/*
 * Counts steps from a hardware sensor, keeps today's total in one database row per day and uploads
 * it to the backend. onCreate loads today's row and registers the sensor. Each onSensorChanged
 * turns the event into new steps, rolls over to a new row when the date changes, saves the total,
 * updates the registered callback and uploads once UPLOAD_INTERVAL has passed since the last
 * upload. A bound client reads the count and registers its callback through StepBinder.
 */
package com.seldato.blood.step;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.seldato.blood.bean.StepData;
import com.seldato.blood.bean.StepDataDao;
import com.seldato.blood.db.StepDaoUtil;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.PreferenceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步服务：counts today's steps from the step sensor (TYPE_STEP_COUNTER, else TYPE_STEP_DETECTOR), keeps one
 * STEP_DATA row a day and uploads the day's count to userstep/addStep.json, at most once per UPLOAD_INTERVAL, when a
 * day ends and when the service stops. Sensor events arrive on the main thread, so the callback is called there.
 */
public class StepService extends Service implements SensorEventListener {
    private static final String TAG = "StepService";
    /**
     * Ten minutes, 600000 ms.
     */
    private static final long UPLOAD_INTERVAL = 10 * 60 * 1000;

    private final StepBinder binder = new StepBinder();
    private SensorManager sensorManager;
    private StepDaoUtil stepDaoUtil;
    private UpdateStepCallBack callBack;

    private StepData stepData;          // today's row
    private int stepCount;
    private float lastCounterValue = -1; // last TYPE_STEP_COUNTER value, -1 before the first event
    /**
     * 0 lets the next counted step upload at once.
     */
    private long lastUploadTime;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stepDaoUtil = new StepDaoUtil(this);
        // Loaded before the sensor is registered, so stepData exists for the first event.
        loadToday();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            KLog.e("没有计步传感器");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void registerCallback(UpdateStepCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The screen that registered this callback is being destroyed: stop calling it. (onUnbind comes later, and only
     * once the last client has unbound.)
     */
    public void unregisterCallback(UpdateStepCallBack callBack) {
        // Only the current callback is cleared, so an older screen unregistering can't remove a
        // newer screen's callback.
        if (this.callBack == callBack) {
            this.callBack = null;
        }
    }

    /**
     * Reads today's row, or starts a new day at 0.
     */
    private void loadToday() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // The date string is the row key; an empty result starts a row with null id, which
        // onSensorChanged inserts on the first step.
        List<StepData> list = stepDaoUtil.queryTaskByQueryBuilder(StepDataDao.Properties.Today.eq(today));
        stepData = list.isEmpty() ? new StepData(null, today, "0") : list.get(0);
        // The stored step text must parse as an int.
        stepCount = Integer.parseInt(stepData.getStep());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int steps;
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The counter counts since boot: only the rise since the last event is new.
            steps = lastCounterValue < 0 ? 0 : (int) Math.max(0, event.values[0] - lastCounterValue);
            lastCounterValue = event.values[0];
        } else {
            // Each detector event is one step.
            steps = 1;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // The date is checked before the zero-step return, so even a baseline event rolls over;
        // the old day is uploaded while stepData still holds it, and the new day may upload on its
        // first step.
        if (!today.equals(stepData.getToday())) {
            upload();
            loadToday();
            lastUploadTime = 0;
        }
        if (steps <= 0) {
            return;
        }
        stepCount += steps;
        stepData.setStep(String.valueOf(stepCount));
        if (stepData.get_id() == null) {
            stepDaoUtil.insertTask(stepData);
        } else {
            stepDaoUtil.updateTask(stepData);
        }
        if (callBack != null) {
            callBack.updateUi(stepCount);
        }
        // After an upload, steps are only saved locally until 600000 ms have passed.
        if (System.currentTimeMillis() - lastUploadTime >= UPLOAD_INTERVAL) {
            upload();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 上传当天步数
     */
    private void upload() {
        // When logged out nothing is sent and lastUploadTime stays as it was, so every following
        // step checks again.
        if (!PreferenceUtil.isLogin(this)) {
            return;
        }
        // Set before the request, so a failed upload still waits a full interval.
        lastUploadTime = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("personId", PreferenceUtil.getPersonId(this));
            json.put("createtime", stepData.getToday());
            json.put("stepnum", stepCount);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        OkGo.<String>post(HttpHelper.getHost() + "userstep/addStep.json")
                .tag(TAG)
                .upString(json.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        KLog.d(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        KLog.e("步数上传失败");
                    }
                });
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        // Sends the day's final count before the service goes.
        upload();
        super.onDestroy();
    }
}
