/*
 * Wraps the application's WifiManager to join an open network and to check location settings. The
 * methods fit together in this order: startScanWifi, then getScanResults, then createWifiConfig
 * for one result. If networkId is -1, addWifiConfig registers the config; otherwise
 * updateWifiConfig does. The returned id goes to connectWifi, and getConnectedID tells whether
 * that id is now current.
 */
package com.seldato.blood.wifi;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI操作：扫描、加入血压计的开放热点、查询当前连接，以及定位(GPS)开关
 */
public class WifiUtils {
    private WifiManager wifiManager;

    public WifiUtils(Context context) {
        // Taken from the application context, so the manager holds no reference to the caller's
        // Activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isGpsOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 打开定位设置页（应用不能自行打开GPS）
     */
    public void openGPS(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void startScanWifi() {
        // Only requests a scan, which finishes later; getScanResults can still return the previous
        // list until it does.
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public ArrayList<String> scanResultToString(List<ScanResult> list) {
        ArrayList<String> names = new ArrayList<>();
        for (ScanResult result : list) {
            // Keeps the results' order, so name i belongs to list.get(i).
            names.add(result.SSID);
        }
        return names;
    }

    /**
     * 开放热点的配置；已保存过该热点时networkId为其id，否则为-1
     */
    public WifiConfiguration createWifiConfig(ScanResult scanResult) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes, so BP01 becomes "BP01". Saved
        // configurations store it the same way, which lets the equals below match.
        config.SSID = "\"" + scanResult.SSID + "\"";
        // KeyMgmt.NONE marks an open network with no password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        // The saved list can be null, for example while Wi-Fi is off. Then networkId keeps its
        // default of -1.
        if (configured != null) {
            for (WifiConfiguration c : configured) {
                if (config.SSID.equals(c.SSID)) {
                    // There is no break, so if several saved entries share the SSID, the last
                    // one's id wins.
                    config.networkId = c.networkId;
                }
            }
        }
        return config;
    }

    /** @return 网络id，失败为-1 */
    public int addWifiConfig(WifiConfiguration config) {
        return wifiManager.addNetwork(config);
    }

    /** @return 网络id，失败为-1 */
    public int updateWifiConfig(WifiConfiguration config) {
        return wifiManager.updateNetwork(config);
    }

    public void connectWifi(int netId) {
        // Passing true also disables the other configured networks, so the device tries this one.
        wifiManager.enableNetwork(netId, true);
    }

    public WifiInfo getConnectedInfo() {
        return wifiManager.getConnectionInfo();
    }

    /** @return 当前连接的网络id，未连接为-1 */
    public int getConnectedID() {
        return getConnectedInfo().getNetworkId();
    }
}
