/*
 * Binds a new device to the current person from a 14-character serial and a chosen gear. The
 * serial can be typed or filled from DeviceScanActivity: the title's right button asks for camera
 * and storage permissions, opens the scanner with request code 1, and onActivityResult strips
 * whitespace and keeps the last 14 characters. The gear dialog sets aorb, which commit sends along
 * with the serial. A successful bind sets RESULT_OK and finishes, and that result makes
 * DeviceActivity reload its list.
 */
package com.seldato.blood.frame.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.utils.StringUtils;
import com.seldato.blood.view.DynaSelectLayout;
import com.seldato.blood.view.DynaTextEditLayout;
import com.seldato.jlib.dialog.SelectSingleDialog;
import com.seldato.jlib.dialog.listener.DialogOnItemClickListener;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = DeviceAddActivity.class.getSimpleName();

    private DynaTextEditLayout serialLayout;

    private DynaSelectLayout gearsLayout;

    /**
     * Gear picker, built on the first tap and reused for later taps.
     */
    private SelectSingleDialog ssd;

    /**
     * Gear value sent as aorb; it stays "O" until the user picks A or B in the gear dialog.
     */
    private String aorb = "O";

    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_device_add_act);
        setTranslucentStatus();

        initTitle("添加设备");

        // The title bar's right button comes from a separate resource package and is turned into
        // the scan entry here.
        ImageButton rightBTN = (ImageButton) findViewById(com.seldato.blood.res.R.id.title_right_btn);
        rightBTN.setImageResource(com.seldato.blood.res.R.drawable.icon_scan);
        rightBTN.setVisibility(View.VISIBLE);
        rightBTN.setOnClickListener(this);

        serialLayout = (DynaTextEditLayout) findViewById(R.id.serial_layout);
        serialLayout.getContentET().setInputType(InputType.TYPE_CLASS_TEXT);
        // Passes 14, the same length that the commit check requires and that scan trimming keeps.
        StringUtils.setEditTextNumberAndLetterText(serialLayout.getContentET(), 14);

        gearsLayout = (DynaSelectLayout) findViewById(R.id.gears_layout);
        gearsLayout.setOnClickListener(this);

        findViewById(R.id.commit_btn).setOnClickListener(this);

        rxPermissions = new RxPermissions(mContext);
    }

    @Override
    public void onClick(View v) {
        if(!ViewUtils.isSingleClick(v)){
            return;
        }

        int id = v.getId();
        if(id == R.id.gears_layout){
            if(ssd == null){
                ssd = new SelectSingleDialog(mContext, "选择设备档位");
                // Names and values are parallel arrays: picking the first row shows its name in
                // the field and stores "A" in aorb.
                ssd.setNameArray(new String[]{"A档", "B档"});
                ssd.setValueArray(new String[]{"A", "B"});
                ssd.setOnItemClickListener(new DialogOnItemClickListener() {
                    @Override
                    public void onItemClick(String name, String value, int position) {
                        gearsLayout.getContentTV().setText(name);
                        aorb = value;
                        ssd.dismiss();
                    }
                });
            }

            ssd.show();
        }else if(id == R.id.commit_btn){
            // Empty and wrong-length serials are rejected before any request is made; a
            // 13-character entry, for example, gets the second prompt.
            String serialText = getTrimText(serialLayout.getContentET());
            if(TextUtils.isEmpty(serialText)){
                showMessage("请输入设备编号");
                return;
            }
            if(serialText.length()!=14){
                showMessage("请输入正确的设备编号");
                return;
            }

            commit(serialText);
        }else if(id == com.seldato.blood.res.R.id.title_right_btn){
            requestPermission();
        }
    }

    private void requestPermission(){
        // RxPermissions emits a single combined result that is true only when both permissions are
        // granted, so a partial grant takes the message branch.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            Intent intent = new Intent(mContext, DeviceScanActivity.class);
                            // Request code 1 is the only code that onActivityResult handles.
                            startActivityForResult(intent, 1);
                        }else{
                            showMessage("扫描二维码需要打开相机和散光灯的权限");
                        }
                    }
                });
    }

    /**
     * Sends the person id, the serial as devicesim, the current aorb and a fixed deviceflag of
     * "S". A JSON put failure is only logged, and the request still goes out.
     */
    private void commit(final String deviceNumber){
        JSONObject parm = new JSONObject();
        try {
            parm.put("personId", PreferenceUtil.getPersonId(mContext));
            parm.put("devicesim", deviceNumber);
            parm.put("aorb", aorb);
            parm.put("deviceflag","S");
        }catch (JSONException e){
            KLog.e("参数错误");
        }
        String url = HttpHelper.getHost() + "usercenter/bangdingmydev.json";
        OkGo.<String>post(url).tag(TAG)
                .upString(parm.toString())
                .execute(new CommCallback(){
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("保存中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            JSONObject data = new JSONObject(response.body());
                            String appStatus = data.getString("appStatus");
                            SimpleResponse sr = GsonUtils.fromJson(appStatus, SimpleResponse.class);
                            // On a non-success status the server's message is shown and the screen
                            // stays open for another try.
                            if(!sr.isSuccess()){
                                showMessage(sr.getMsg());
                                return;
                            }
                            showMessage("绑定成功");
                            // This RESULT_OK is what makes DeviceActivity refresh its list.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }catch (Exception e){
                            showMessage("绑定失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("绑定失败");
                    }

                    @Override
                    public void onFinish() {
                        closeProgress();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the serial field unchanged.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        if(requestCode == 1){
            // The scanner returns its decoded text in the "result" extra.
            String result = data.getStringExtra("result");
            if(TextUtils.isEmpty(result)){
                showMessage("未扫描结果");
                return;
            }

            // Spaces and line breaks are removed, then only the last 14 characters are kept. A
            // 20-character result ABCDEF12345678901234 becomes 12345678901234. Shorter results are
            // kept whole and will fail the length check in onClick.
            String trimResult = result.replace(" ", "").replace("\r\n", "").replace("\n", "");
            if(trimResult.length() > 14){
                trimResult = trimResult.substring(trimResult.length()-14, trimResult.length());
            }

            serialLayout.getContentET().setText(trimResult);
            // Puts the cursor at the end of the filled text.
            serialLayout.getContentET().setSelection(getTrimText(serialLayout.getContentET()).length());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a bind request still in flight under TAG before teardown.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
