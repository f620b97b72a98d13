/*
 * Robolectric tests for the Wi-Fi set-up screen, with location providers and Wi-Fi scan results
 * faked through shadows. The main path finds the one meter-named access point and joins it by
 * reporting the enabled network as connected. It then sends the home SSID and password to a local
 * MeterServer reached through the meter.host property. The other test covers a refused permission,
 * GPS switched off, a scan with no meter, and a join that never completes.
 */
package com.seldato.blood.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.backend.MeterServer;
import com.seldato.blood.AppTest;
import com.seldato.blood.frame.mine.WifiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi meter set-up: find the meter's access point, join it, hand the meter the home network. */
public class WifiTest extends AppTest {
    /**
     * RBP followed by 14 digits is offered as a meter, while RBP123 and RBP followed by 13 digits
     * are not.
     */
    private static final String METER = "RBP86123456789012";
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, id);
    }

    /**
     * Turns GPS on or off and the network provider off, then replaces the scan results with
     * entries that set only SSID. Each call overrides the last, so a test can change the radio
     * mid-run.
     */
    private WifiManager radio(boolean gps, String... ssids) {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult[] found = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            found[i] = new ScanResult();
            found[i].SSID = ssids[i];
        }
        shadowOf(wifi).setScanResults(Arrays.asList(found));
        return wifi;
    }

    /** Taps the device row and waits out the 2 s search. */
    private static void search(WifiActivity activity) {
        tap(activity, R.id.device_layout);
        // Advances 2 s of looper time so the search's delayed dialog or toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void joinsMeterAccessPointAndSendsHomeNetwork() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        WifiManager wifi = radio(true, "HomeNet", "RBP123", METER);
        MeterServer meter = new MeterServer(0);
        meter.start();
        System.setProperty("meter.host", "127.0.0.1:" + meter.getPort());
        try {
            WifiActivity activity = start(WifiActivity.class);
            // Starting the screen switches Wi-Fi on.
            assertTrue(wifi.isWifiEnabled());
            type(activity, R.id.wifi_name_et, "HomeNet");
            type(activity, R.id.wifi_pwd_et, "secret123");
            // Submitting before a meter is chosen asks the user to pick and connect a device
            // first.
            tap(activity, R.id.commit_btn);
            waitToast("请选择需要连接的设备，并进行连接");

            search(activity);
            ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.menu_lv);
            // Of the three scan entries, only METER is offered.
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals(METER, ((TextView) rows.getChildAt(0).findViewById(R.id.item_tv)).getText().toString());
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            // the radio joins the network the app enabled
            waitUntil(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
            // The fake connection info takes the id of the network the app enabled, which the
            // screen treats as having joined the meter.
            WifiInfo joined = ShadowWifiInfo.newInstance();
            shadowOf(joined).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first);
            shadowOf(wifi).setConnectionInfo(joined);
            waitToast("连接完成");
            assertEquals(METER, text(activity, R.id.device_tv));
            // The saved configuration holds the meter SSID wrapped in quotes.
            assertEquals("\"" + METER + "\"", wifi.getConfiguredNetworks().get(0).SSID);

            // A lone space counts as an empty name.
            type(activity, R.id.wifi_name_et, " ");
            tap(activity, R.id.commit_btn);
            waitToast("请输入WIFI名称");
            type(activity, R.id.wifi_name_et, "家里的WiFi-0451");
            type(activity, R.id.wifi_pwd_et, "");
            tap(activity, R.id.commit_btn);
            waitToast("请输入WIFI密码");
            type(activity, R.id.wifi_pwd_et, "secret123");
            tap(activity, R.id.commit_btn);
            waitToast("设置成功");
            // The meter server got the entered SSID, non-ASCII characters included, and the
            // password exactly as typed.
            assertEquals("家里的WiFi-0451", meter.homeNetwork().get("ssid").getAsString());
            assertEquals("secret123", meter.homeNetwork().get("password").getAsString());

            // Nothing listens on port 1 of localhost, so sending fails.
            System.setProperty("meter.host", "127.0.0.1:1"); // the meter does not answer
            tap(activity, R.id.commit_btn);
            waitToast("设置失败");
        } finally {
            System.clearProperty("meter.host");
            meter.stop();
        }
    }

    /**
     * A refused permission gives a failure toast and a dialog whose cancel closes the screen. With
     * permissions but GPS off, a dialog leads to location settings. With GPS on, a scan without a
     * meter gives a not-found toast, and picking METER when the connection never comes up ends in
     * a connect-failed toast and an empty device label.
     */
    @Test
    public void refusedPermissionGpsOffOrNoMeterFound() throws Exception {
        radio(false, "HomeNet", "RBP1234567890123");
        WifiActivity denied = start(WifiActivity.class);
        ShadowActivity sa = shadowOf(denied);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitToast("权限获取失败");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        assertTrue(denied.isFinishing());

        shadowOf(app).grantPermissions(PERMISSIONS);
        WifiActivity activity = start(WifiActivity.class);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals("WIFI连接需要打开GPS开关", ((TextView) gps.findViewById(R.id.msg_tv)).getText().toString());
        gps.findViewById(R.id.confirm_tv).performClick();
        // Confirming opens the system location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // RBP followed by 13 digits is not a meter name, so this search finds nothing.
        radio(true, "HomeNet", "RBP1234567890123");
        search(activity);
        waitToast("未搜索到血压计设备");

        WifiManager wifi = radio(true, METER);
        search(activity);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.menu_lv);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // three tries of 3 s each, and the phone never joins the meter's network
        for (int i = 0; i < 120 && !"连接失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(wifi.getConnectionInfo()).setNetworkId(-1);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        // A failed join leaves the device label empty.
        assertEquals("", text(activity, R.id.device_tv));
    }
}
