/*
 * Robolectric tests drive the meter screens against the `server` that AppTest holds: binding a
 * typed serial with a chosen gear, filling the serial from a scanned QR code, listing and deleting
 * bound meters, and recharging through WeChat pay. Each test signs in or starts screens through
 * AppTest helpers, acts through `click` or `tap`, waits for toasts, then checks the server's
 * tables. The recharge test also runs a local WxPayServer and installs a fake WeChat package. The
 * scan test feeds generated NV21 camera frames into the ZXing view. Helpers at the end build those
 * frames, the fake package and WeChat's pay reply.
 */
package com.seldato.blood.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.fenravia.rueiguangkangtai.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seldato.backend.WxPayServer;
import com.seldato.blood.AppTest;
import com.seldato.blood.frame.mine.DeviceActivity;
import com.seldato.blood.frame.mine.DeviceAddActivity;
import com.seldato.blood.frame.mine.DeviceScanActivity;
import com.seldato.blood.frame.mine.RechargeActivity;
import com.seldato.blood.frame.mine.RechargePayActivity;
import com.seldato.blood.view.DynaSelectLayout;
import com.seldato.blood.view.DynaTextEditLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meters: bind by number, scan a code, list and delete, recharge (WeChat pay). */
public class DeviceTest extends AppTest {
    /**
     * A 14-character serial that tests type, encode after a prefix in a QR code, and expect back
     * in the devices table. Dropping its first character gives a 13-character value, which the add
     * screen rejects.
     */
    private static final String SIM = "86123456789012";

    /** Clicks after the screen's double-click guard (500 ms per view) has passed. */
    private static void tap(Activity activity, int id) {
        // Advancing the main looper's clock 600 ms puts every click past the 500 ms guard, so two
        // taps in a row on the same view both register.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, id);
    }

    /**
     * Writes straight into the serial field's EditText, replacing whatever an earlier step or a
     * scan left there.
     */
    private static void serial(Activity add, String text) {
        ((DynaTextEditLayout) add.findViewById(R.id.serial_layout)).getContentET().setText(text);
    }

    /**
     * Walks the add screen's checks in order: an empty serial, then a 13-character serial, then a
     * valid serial with gear B, which binds and closes with RESULT_OK. A second bind of the same
     * serial by the same person is refused and leaves one row.
     */
    @Test
    public void bindByNumberWithGearThenSecondBindRefused() throws Exception {
        String personId = signIn("13800000001", "123456").getPersonId();
        DeviceAddActivity add = start(DeviceAddActivity.class);
        tap(add, R.id.commit_btn);
        waitToast("请输入设备编号");
        // substring(1) drops the first character and leaves 13, which the screen reports as a
        // malformed serial.
        serial(add, SIM.substring(1));
        tap(add, R.id.commit_btn);
        waitToast("请输入正确的设备编号");

        serial(add, SIM);
        tap(add, R.id.gears_layout);
        // The gear picker is the most recently shown dialog; the next assertion confirms that row
        // 1 of its list is gear B.
        Dialog gears = ShadowDialog.getLatestDialog();
        ListView rows = gears.findViewById(R.id.menu_lv);
        // The row view, position 1 and id 1 are passed directly, so the list needs no layout pass
        // before the click.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("B档", ((DynaSelectLayout) add.findViewById(R.id.gears_layout)).getContentTV().getText().toString());
        tap(add, R.id.commit_btn);
        waitToast("绑定成功");
        // On success the screen finishes itself and hands RESULT_OK back to its caller.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The server stores the gear as the single letter B and links the row to the signed-in
        // person's id.
        JsonArray devices = server.table("devices");
        assertEquals(1, devices.size());
        JsonObject d = devices.get(0).getAsJsonObject();
        assertEquals(SIM, d.get("devicesim").getAsString());
        assertEquals("B", d.get("aorb").getAsString());
        assertEquals(personId, d.get("personId").getAsString());

        // A fresh add screen with the same serial and gear: the server refuses it, so the screen
        // stays open and writes no second row.
        add = start(DeviceAddActivity.class);
        serial(add, SIM);
        tap(add, R.id.gears_layout);
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.menu_lv);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        tap(add, R.id.commit_btn);
        waitToast("您已绑定该设备");
        assertFalse(add.isFinishing());
        assertEquals(1, server.table("devices").size());
    }

    /**
     * The scan button asks for permissions first: a refusal gives a toast, and a grant starts
     * DeviceScanActivity for a result. That result carries the whole scanned text. The add screen
     * keeps only the last 14 characters, and an empty result gives a nothing-scanned toast.
     */
    @Test
    public void scanFillsLastFourteenCharsElseRefusedOrNothingRead() throws Exception {
        DeviceAddActivity add = start(DeviceAddActivity.class);
        ShadowActivity sa = shadowOf(add);
        tap(add, com.seldato.blood.res.R.id.title_right_btn);
        // Answering the permission request with RESULT_CANCELED stands for the user refusing
        // camera and flashlight access.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitToast("扫描二维码需要打开相机和散光灯的权限");

        // With the grant on the shadow application, the next tap skips the refusal and starts the
        // scan screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(add, com.seldato.blood.res.R.id.title_right_btn);
        ShadowActivity.IntentForResult forScan = sa.getNextStartedActivityForResult();
        assertEquals(DeviceScanActivity.class.getName(), forScan.intent.getComponent().getClassName());
        // Started before any camera is registered, the scan screen stays open instead of closing.
        DeviceScanActivity noCamera = start(DeviceScanActivity.class, forScan.intent);
        assertFalse(noCamera.isFinishing());

        // Registering camera 0 lets Camera.open() inside camera() return a camera for the scan
        // view.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DeviceScanActivity scan = start(DeviceScanActivity.class, forScan.intent);
        ZXingView scanView = scan.findViewById(R.id.zxingview);
        // A blank frame decodes to nothing, so after idling the scan screen is still open.
        scanView.onPreviewFrame(frame(null), camera());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing());
        // Extra text ending in CRLF comes before the serial, so the serial is exactly the last 14
        // characters of code.
        String code = "RBP 0A\r\n" + SIM;
        scanView.onPreviewFrame(frame(code), camera());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        // The scan screen returns the raw text unchanged; cutting it down to the serial happens on
        // the add screen.
        assertEquals(code, result.getStringExtra("result"));

        // Handing the scan result back under the same intent fills the serial field with SIM, the
        // last 14 characters of code.
        sa.receiveResult(forScan.intent, Activity.RESULT_OK, result);
        assertEquals(SIM, ((DynaTextEditLayout) add.findViewById(R.id.serial_layout)).getContentET().getText().toString());
        // An empty result string counts as nothing scanned.
        sa.receiveResult(forScan.intent, Activity.RESULT_OK, new Intent().putExtra("result", ""));
        waitToast("未扫描结果");
    }

    /**
     * Two devices are bound through the API before the list opens. Deleting needs a confirm
     * dialog: cancel keeps the row, and confirm deletes it and reloads. A RESULT_OK from the add
     * screen also reloads the list.
     */
    @Test
    public void listRefreshesAndSwipeDeleteAfterConfirmReloads() throws Exception {
        String personId = signIn("13800000002", "123456").getPersonId();
        bind(personId, SIM);
        bind(personId, "86000000000001");
        DeviceActivity devices = start(DeviceActivity.class);
        RecyclerView list = devices.findViewById(R.id.data_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // SIM, bound first, is expected at position 1, behind the other device.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("设备编号：" + SIM, ((TextView) row.findViewById(R.id.serial_tv)).getText().toString());

        // Clicking the row's delete area opens a confirm dialog instead of deleting at once.
        row.findViewById(R.id.del_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该设备？", ((TextView) confirm.findViewById(R.id.msg_tv)).getText().toString());
        confirm.findViewById(R.id.cancel_tv).performClick();
        assertFalse(confirm.isShowing());
        // Waits out the 500 ms click guard so the second click on the same delete view is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row.findViewById(R.id.del_layout).performClick();
        // The same dialog object is clicked again, so the screen is expected to show that instance
        // a second time.
        confirm.findViewById(R.id.confirm_tv).performClick();
        waitToast("删除成功");
        // Deletion triggers a reload that shrinks the list to one row, and the server keeps only
        // the other device.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, server.table("devices").size());
        assertEquals("86000000000001", server.table("devices").get(0).getAsJsonObject().get("devicesim").getAsString());

        // The add button starts DeviceAddActivity for a result. The test does not drive that
        // screen: it binds SIM through the API and returns RESULT_OK, and the list must then
        // reload to two rows.
        tap(devices, R.id.add_layout);
        ShadowActivity.IntentForResult forAdd = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(DeviceAddActivity.class.getName(), forAdd.intent.getComponent().getClassName());
        bind(personId, SIM);
        shadowOf(devices).receiveResult(forAdd.intent, Activity.RESULT_OK, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Two pay screens share one intent. The first taps pay with no WeChat set up and gets the
     * toast waited for below. With a fake WeChat and a local pay server, it then places an order
     * and is destroyed. The second picks 38, pays, and receives a cancelled reply followed by a
     * successful one. Only one order row is recorded.
     */
    @Test
    public void rechargeUnpaidWithoutWeChatThenPaidRecordsOrderOnlyForLiveScreen() throws Exception {
        bind(signIn("13800000003", "123456").getPersonId(), SIM);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RechargeActivity recharge = start(RechargeActivity.class);
        RecyclerView list = recharge.findViewById(R.id.data_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Tapping the only row starts RechargePayActivity with the bound device's serial as an
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPay = nextStarted();
        assertEquals(SIM, toPay.getStringExtra(RechargePayActivity.DeviceSim));
        // a pay screen the user leaves once WeChat is open: destroyed, it must not record the later payment
        ActivityController<RechargePayActivity> left = Robolectric.buildActivity(RechargePayActivity.class, toPay).setup();
        // Before any WeChat package or pay host exists, paying ends in the network-unavailable
        // toast.
        tap(left.get(), R.id.commit_btn);
        waitToast("网络连接不可用，请检查网络");

        // Port 0 lets the pay server take a free port. The wxpay.host property points the app's
        // pay requests at it until the finally block clears it.
        WxPayServer wxPay = new WxPayServer(0);
        wxPay.start();
        System.setProperty("wxpay.host", "http://127.0.0.1:" + wxPay.getPort());
        try {
            installWeChat();
            tap(left.get(), R.id.commit_btn);
            // An order reaching the pay server shows the first screen got past the WeChat check;
            // toWeChat then takes the intent it sent.
            waitUntil(() -> wxPay.lastOrder() != null);
            toWeChat();
            // The screen is torn down while its order is still open; the single order row checked
            // later shows it recorded nothing.
            left.pause().stop().destroy();

            RechargePayActivity pay = start(RechargePayActivity.class, toPay);
            // Choosing 38 makes the order's total_fee 3800, the amount in hundredths, as the wait
            // below checks.
            tap(pay, R.id.money38_tv);
            tap(pay, R.id.commit_btn);
            waitUntil(() -> wxPay.lastOrder() != null && "3800".equals(wxPay.lastOrder().get("total_fee")));
            // Rebuilding the PayReq from the intent extras checks that the app passed on a prepay
            // id from the pay server.
            PayReq sent = new PayReq();
            sent.fromBundle(toWeChat().getExtras());
            assertTrue(sent.prepayId.startsWith("wx"));

            // Replies go to the pay entry screen in this order: errCode -2 must produce the
            // failure toast, then 0 the success toast and a closed pay screen.
            payResult(-2);
            waitToast("充值失败");
            payResult(0);
            waitToast("充值成功");
            assertTrue(pay.isFinishing());
            // One row means the destroyed first screen recorded nothing. Its orderNo matches the
            // server's out_trade_no, and payAmount is 38 in whole units.
            JsonArray orders = server.table("orders");
            assertEquals(1, orders.size());
            JsonObject order = orders.get(0).getAsJsonObject();
            assertEquals(wxPay.lastOrder().get("out_trade_no"), order.get("orderNo").getAsString());
            assertEquals(SIM, order.get("deviceSim").getAsString());
            assertEquals(38.0, order.get("payAmount").getAsDouble(), 0);
        } finally {
            // These run even when the test fails, so later tests do not pick up the host of a
            // stopped server.
            System.clearProperty("wxpay.host");
            wxPay.stop();
        }
    }

    /** The pay request the app sent to WeChat. */
    private Intent toWeChat() throws Exception {
        // A one-element array lets the lambda keep the first non-null started intent across polls,
        // so no later poll overwrites it.
        Intent[] sent = new Intent[1];
        waitUntil(() -> sent[0] != null || (sent[0] = nextStarted()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0];
    }

    /** A WeChat app the SDK accepts: its signature and an SDK level that supports paying. */
    private void installWeChat() throws Exception {
        // The SDK's expected signature is read by reflection from a static field of its own class,
        // so the installed package carries exactly that signature.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // The SDK-level constant is used as given; with the pay entry class name, these are the
        // metadata keys the SDK looks up on the installed package.
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Once installed in the shadow package manager, lookups for com.tencent.mm find this
        // package.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** WeChat's answer to the pay request, in the SDK's message format, opening the app's WXPayEntryActivity. */
    private void payResult(int errCode) throws Exception {
        // errCode is the pay outcome; the recharge test sends -2 and then 0.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // MMessageActV2.send starts an intent aimed at WXPayEntryActivity. The test takes it with
        // nextStarted, adds the token extra, and starts the entry screen itself, which must finish
        // at once.
        MMessageActV2.send(app, args);
        Intent intent = nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(start(WXPayEntryActivity.class, intent).isFinishing());
    }

    private void bind(String personId, String sim) throws Exception {
        // Binds with gear A through the API, skipping the add screen; personId and sim are joined
        // into the JSON text as they are.
        call("usercenter/bangdingmydev.json", "{\"personId\":\"" + personId + "\",\"devicesim\":\"" + sim + "\",\"aorb\":\"A\"}");
    }

    /**
     * The camera reports this preview size, and frames are built at the same size so the scan view
     * reads them as laid out.
     */
    private static final int W = 240, H = 240;

    /**
     * Opens the registered shadow camera and sets its preview size to W by H before handing it to
     * onPreviewFrame.
     */
    private static Camera camera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        return camera;
    }

    /** An NV21 preview frame showing the QR code of the text (a blank frame for null). */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a W×H luma plane followed by a half-size chroma plane, so 240×240×3/2 = 86400
        // bytes.
        byte[] data = new byte[W * H * 3 / 2];
        // A value of 128 keeps the chroma plane neutral; the loop below overwrites only the first
        // W×H luma bytes.
        Arrays.fill(data, (byte) 128);
        // An empty BitMatrix has no module set, so a null text gives an all-white frame.
        BitMatrix m = text == null ? new BitMatrix(W, H) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Set modules become black (luma 0) and unset ones white (255), and row y starts
                // at offset y×W.
                data[y * W + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }
}
