/*
 * Lets the user pick one of four fixed top-up amounts for a device, then runs a WeChat app payment
 * and records the order on the app server. The submit button first requests location permissions.
 * Once they are granted, pay() builds a signed XML unified-order request, parses the prepay reply
 * and hands a signed PayReq to the WeChat SDK. The payment result comes back later as an RxBus
 * WXPayResultEvent, and only a success result calls commitPay, which reports orderNo and totalFee
 * to the server. These two fields are shared state: getProductArgs sets orderNo and the amount
 * buttons set totalFee, so both must stay unchanged between pay() and the result event.
 */
package com.seldato.blood.frame.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.base.Constants;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.event.WXPayResultEvent;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.CommUtil;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 充值缴费界面
 */
public class RechargePayActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = RechargePayActivity.class.getSimpleName();
    /**
     * Intent extra key for the device SIM the caller passes in. onCreate reads it and, when it is
     * empty, returns before binding any views or the payment callback.
     */
    public static String DeviceSim = "DeviceSim";
    /**
     * Request code for the app-details settings screen that showPermissionDialog opens.
     * onActivityResult matches on it to check the permissions again.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTING = 102;

    private TextView money20TV;
    private TextView money38TV;
    private TextView money55TV;
    private TextView money70TV;

    private String deviceSim;
    private IWXAPI wxApi;
    /**
     * Assigned each time getProductArgs builds an order and read later by the payment-result
     * callback, so a newer order replaces the number the callback will report.
     */
    private String orderNo;

    /**
     * Selected amount in currency units. It starts at 20 to match the button that is preselected,
     * and it becomes whole cents in the order, for example 20.0f gives total_fee 2000.
     */
    private float totalFee = 20.0f;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_recharge_pay_act);
        setTranslucentStatus();

        deviceSim = getIntent().getStringExtra(DeviceSim);
        if (TextUtils.isEmpty(deviceSim)){
            showMessage("缺少必要参数");
            return;
        }
        initTitle("充值金额");

        money20TV = (TextView) findViewById(R.id.money20_tv);
        money20TV.setOnClickListener(this);
        money38TV = (TextView) findViewById(R.id.money38_tv);
        money38TV.setOnClickListener(this);
        money55TV = (TextView) findViewById(R.id.money55_tv);
        money55TV.setOnClickListener(this);
        money70TV = (TextView) findViewById(R.id.money70_tv);
        money70TV.setOnClickListener(this);
        // Highlights the 20 button so the screen agrees with the default totalFee before any tap.
        money20TV.setTextColor(Color.parseColor("#ffffff"));
        money20TV.setBackgroundResource(R.drawable.shape_blue_solid_corner_dp5);

        findViewById(R.id.commit_btn).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Registers the app id with the WeChat SDK. The same API object sends the PayReq in pay()
        // and is unregistered in onDestroy.
        wxApi = WXAPIFactory.createWXAPI(mContext, Constants.APPID_WXPAY);
        wxApi.registerApp(Constants.APPID_WXPAY);

        // Receives the payment outcome from RxBus. Only ERR_OK records the order on the server;
        // any other error code, such as a cancelled payment, only shows a failure message.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<WXPayResultEvent>() {
            @Override
            public void onEvent(WXPayResultEvent resp) {
                if(resp.resp.errCode == BaseResp.ErrCode.ERR_OK){
                    commitPay(orderNo, totalFee);
                }else{
                    showMessage("充值失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(!ViewUtils.isSingleClick(v)){
            return;
        }

        switch (v.getId()){
            // Each amount button restyles the selection and stores the fee for the next order. For
            // example, tapping 38 makes the next total_fee 3800 and the later payAmount 38.0.
            case R.id.money20_tv:
                checkMoney(money20TV);
                totalFee = 20.0f;
                break;
            case R.id.money38_tv:
                checkMoney(money38TV);
                totalFee = 38.0f;
                break;
            case R.id.money55_tv:
                checkMoney(money55TV);
                totalFee = 55.0f;
                break;
            case R.id.money70_tv:
                checkMoney(money70TV);
                totalFee = 70.0f;
                break;
            case R.id.commit_btn:
                requestPermission();
                break;
        }
    }

    /**
     * Requests both location permissions in one call. RxPermissions emits true only when all of
     * them are granted, and only then is pay() called.
     */
    protected void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        rxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            pay();
                        } else {
                            showMessage("权限获取失败");
                            showPermissionDialog();
                        }
                    }
                });
    }

    /**
     * Shown after a denial. The confirm button (id 1) opens this app's system settings page for a
     * result; any other button closes the screen.
     */
    private void showPermissionDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMsg("自动申请权限失败。\r\n请点击“设置”-“权限管理”-“定位”手动打开所需权限。");
        dialog.setConfirmText("设置");
        dialog.setCancelText("拒绝");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int btnId) {
                if (btnId == 1) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                    intent.setData(uri);
                    // The result arrives in onActivityResult, which checks both permissions again
                    // and then pays or finishes.
                    mContext.startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING);
                }else {
                    finish();
                }
            }
        });

        dialog.show();
    }

    /**
     * Resets all four amount views to the gray unselected style, then gives the passed view the
     * blue selected style, so exactly one stays highlighted.
     */
    private void checkMoney(TextView textView) {
        money20TV.setTextColor(Color.parseColor("#677B89"));
        money20TV.setBackgroundResource(R.drawable.shape_gray_solid_corner_dp5);

        money38TV.setTextColor(Color.parseColor("#677B89"));
        money38TV.setBackgroundResource(R.drawable.shape_gray_solid_corner_dp5);

        money55TV.setTextColor(Color.parseColor("#677B89"));
        money55TV.setBackgroundResource(R.drawable.shape_gray_solid_corner_dp5);

        money70TV.setTextColor(Color.parseColor("#677B89"));
        money70TV.setBackgroundResource(R.drawable.shape_gray_solid_corner_dp5);

        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setBackgroundResource(R.drawable.shape_blue_solid_corner_dp5);
    }

    private void pay(){
        // Before any network call, compares the API level that the installed WeChat app supports
        // with the SDK minimum for payments.
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if(isPaySupported){
            // XML order body. Building it also assigns a fresh orderNo.
            String entity = getProductArgs();

            // Posts the order to the unified-order endpoint, whose host a system property can
            // override. The TAG lets onDestroy cancel the request.
            PostRequest<String> request = OkGo.<String>post(System.getProperty("wxpay.host", "https://api.mch.weixin.qq.com") + "/pay/unifiedorder")
                    .tag(TAG)
                    .upString(entity);
            request.execute(new CommCallback() {
                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);
                    showProgress("加载中...");
                }

                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        if(response == null || response.body() == null){
                            showMessage("加载失败");
                            return;
                        }

                        KLog.d("微信支付", response.body());

                        // Flattens the reply into a map of tag name to text. prepay_id and
                        // nonce_str are read from it, and a missing key gives null.
                        Map<String,String> xmlMap = decodeXml(response.body());
                        if (xmlMap == null) {
                            showMessage("加载失败");
                            return;
                        }

                        PayReq req = new PayReq();
                        req.appId		= Constants.APPID_WXPAY;
                        req.partnerId	= Constants.MCH_ID;
                        req.prepayId	= xmlMap.get("prepay_id");
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr= xmlMap.get("nonce_str");
                        // Seconds since the epoch, for example 1700000000123 ms becomes
                        // "1700000000".
                        req.timeStamp = String.valueOf(System.currentTimeMillis()/1000);

                        // The LinkedHashMap keeps these six lowercase keys in alphabetical
                        // insertion order when it is passed to the signing helper. The signature
                        // covers exactly these fields.
                        LinkedHashMap<String, Object> signParams = new LinkedHashMap<>();
                        signParams.put("appid", req.appId);
                        signParams.put("noncestr", req.nonceStr);
                        signParams.put("package", req.packageValue);
                        signParams.put("partnerid", req.partnerId);
                        signParams.put("prepayid", req.prepayId);
                        signParams.put("timestamp", req.timeStamp);
                        req.sign = CommUtil.getPaySign(signParams);
                        // Hands control to the WeChat app. The outcome returns later as a
                        // WXPayResultEvent, not through this callback.
                        wxApi.sendReq(req);

                    }catch (Exception ce){
                        // Any exception while reading the reply or signing the request ends in the
                        // same generic load-failure message.
                        showMessage("加载失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    showMessage("加载失败");
                }

                @Override
                public void onFinish() {
                    closeProgress();
                }
            });
        }else{
            showMessage("网络连接不可用，请检查网络");
        }
    }

    /**
     * Records a completed payment on the app server with the person id, device SIM, order number
     * and amount. A success status shows a message and closes the screen; a failed status shows
     * the server's message.
     */
    private void commitPay(String outTradeNo, float totalFee) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("personId", PreferenceUtil.getPersonId(mContext));
            jsonObj.put("deviceSim", deviceSim);
            jsonObj.put("orderNo", outTradeNo);
            // Sent in currency units as a float, for example 55.0, not in the cents used in the
            // order.
            jsonObj.put("payAmount", totalFee);
        } catch (JSONException e) {
            KLog.e( "参数错误");
        }

        PostRequest<String> request = OkGo.<String> post(HttpHelper.getHost() + "usercenter/addUserOrder.json")
                .tag(TAG)
                .upString(jsonObj.toString());

        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                showProgress("加载中");
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The reply must be a JSON object holding an appStatus string, which is parsed
                    // into SimpleResponse. A missing key or bad JSON throws and ends in the catch.
                    JSONObject jsonObject = new JSONObject(response.body());
                    String json = jsonObject.getString("appStatus");
                    SimpleResponse status = GsonUtils.fromJson(json, SimpleResponse.class);
                    if (!status.isSuccess()) {
                        showMessage(status.getMsg());
                        return;
                    }
                    showMessage("充值成功");
                    finish();
                } catch (Exception e) {
                    showMessage("充值失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                showMessage("充值失败");
            }

            @Override
            public void onFinish() {
                closeProgress();
            }
        });
    }

    /**
     * Acts only on the return from the settings screen. If both location permissions are now
     * granted the payment starts; otherwise the screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                pay();
            }else {
                showMessage("权限获取失败");
                finish();
            }
        }
    }

    /**
     * Builds the unified-order XML. It puts the fields in alphabetical key order, signs them,
     * appends sign last, and writes each entry as <key>value</key> inside a root xml element.
     * total_fee is the amount in cents cast to int, for example 55.0f gives 5500. Any exception
     * returns null.
     */
    private  String getProductArgs()  {
        try{
            LinkedHashMap<String, Object> orderParams = new LinkedHashMap<>();
            orderParams.put("appid", Constants.APPID_WXPAY);
            orderParams.put("body", getString(com.vise.utils.R.string.app_name)+"-"+"设备充值");
            orderParams.put("mch_id", Constants.MCH_ID);
            orderParams.put("nonce_str", CommUtil.getNonceStr());
            orderParams.put("notify_url", "http://notify.example/weichat/pay/saomaPay.json");
            // A second nonce call supplies the order number. It is stored in orderNo so the result
            // handler reports the same number to the server.
            orderNo = CommUtil.getNonceStr();
            orderParams.put("out_trade_no", orderNo);
            orderParams.put("spbill_create_ip", CommUtil.getIPAddress(mContext));
            orderParams.put("total_fee", (int) (totalFee * 100));
            orderParams.put("trade_type", "APP");
            // The signature is computed before the map holds a sign key, so sign itself is not
            // part of the signed fields. It then becomes the last XML element.
            orderParams.put("sign", CommUtil.getPaySign(orderParams));
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Map.Entry<String, Object>> entryIterator = orderParams.entrySet().iterator();
            stringBuilder.append("<xml>");
            while(entryIterator.hasNext()){
                Map.Entry<String, Object> entry = entryIterator.next();
                stringBuilder.append("<" + entry.getKey() + ">");
                stringBuilder.append(entry.getValue());
                stringBuilder.append("</" + entry.getKey() + ">");
            }
            stringBuilder.append("</xml>");
            return stringBuilder.toString();
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the pull-parser events. For every start tag other than the root xml tag, it stores the
     * tag's text from nextText, and a later duplicate tag overwrites an earlier one. A tag holding
     * child elements makes nextText throw. Any parse exception is logged and the method returns
     * null.
     */
    public Map<String,String> decodeXml(String content) {
        try {
            Map<String, String> xml = new HashMap<>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while(event != XmlPullParser.END_DOCUMENT){
                String nodeName = parser.getName();
                switch (event){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if("xml".equals(nodeName)==false){
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
            return xml;
        } catch (Exception e) {
            KLog.e("decodeXml", "----" + e.toString());
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still pending under TAG, drops the RxBus subscription and unregisters
        // the WeChat API before the activity is torn down.
        OkGo.getInstance().cancelTag(TAG);
        RxBus.getDefault().unregister(this);
        if(wxApi != null){
            wxApi.unregisterApp();
        }
        super.onDestroy();
    }
}
