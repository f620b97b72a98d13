/*
 * Runs in the background while started. onCreate subscribes to BloodEvent and makes a first pass,
 * and every event makes another pass over the pending local records. The uploading set is shared
 * by uploadBlood and the request callbacks, so a record is not sent again while its request is
 * open. onDestroy unsubscribes and cancels every request tagged with TAG.
 */
package com.seldato.blood.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.blankj.rxbus.RxBus;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.bean.BloodBeanDao;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.db.BloodDaoUtil;
import com.seldato.blood.event.BloodEvent;
import com.seldato.blood.event.BloodLastEvent;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压记录上传：measurements are saved locally first (BloodEvent); this service sends every local record not yet on
 * the server to usermedical/addMedicalRecord.json, removes it locally once the server has it, and posts
 * BloodLastEvent so the home page shows the new last measurement.
 */
public class BloodService extends Service {
    private static final String TAG = BloodService.class.getSimpleName();

    private BloodDaoUtil bloodDaoUtil;
    /**
     * An id is added before its request starts. It is removed in onFinish, or at once when the
     * request body cannot be built.
     */
    private final Set<Long> uploading = new HashSet<>();   // local ids with a request in flight

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bloodDaoUtil = new BloodDaoUtil(this);
        RxBus.getDefault().subscribe(this, new RxBus.Callback<BloodEvent>() {
            @Override
            public void onEvent(BloodEvent bloodEvent) {
                uploadBlood();
            }
        });
        uploadBlood();
    }

    /**
     * 上传本地未上传的记录
     */
    private void uploadBlood() {
        // Nothing is sent while logged out, and the records stay local until a pass runs while
        // logged in.
        if (!PreferenceUtil.isLogin(this)) {
            return;
        }
        // Only records whose MedicalrecordId is null are considered.
        for (BloodBean bean : bloodDaoUtil.queryTaskByQueryBuilder(BloodBeanDao.Properties.MedicalrecordId.isNull())) {
            // Set.add returns false for an id already in flight, so overlapping passes skip that
            // record.
            if (uploading.add(bean.get_id())) {
                upload(bean);
            }
        }
    }

    private void upload(final BloodBean bean) {
        JSONObject json;
        try {
            // The record is serialised with Gson and personId is added; the result is the request
            // body.
            json = new JSONObject(GsonUtils.toJson(bean));
            json.put("personId", PreferenceUtil.getPersonId(this));
        } catch (JSONException e) {
            KLog.e("参数错误");
            // Releasing the id lets a later pass try this record again.
            uploading.remove(bean.get_id());
            return;
        }
        OkGo.<String>post(HttpHelper.getHost() + "usermedical/addMedicalRecord.json")
                .tag(TAG)
                .upString(json.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // The body's appStatus field is read as a string and parsed into
                            // SimpleResponse. A missing field, bad JSON or success false all end
                            // in the catch, which leaves the record in place for a later pass.
                            SimpleResponse simpleResponse = GsonUtils.fromJson(object.getString("appStatus"), SimpleResponse.class);
                            if (!simpleResponse.isSuccess()) {
                                throw new Exception(simpleResponse.getMsg());
                            }
                            // The record is deleted only after the server reports success, so a
                            // failed upload keeps it.
                            bloodDaoUtil.deleteTask(bean);
                            RxBus.getDefault().post(new BloodLastEvent());
                        } catch (Exception e) {
                            KLog.e("血压上传失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        KLog.e("血压上传失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and error, freeing the id for a later pass.
                        uploading.remove(bean.get_id());
                    }
                });
    }

    @Override
    public void onDestroy() {
        RxBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
