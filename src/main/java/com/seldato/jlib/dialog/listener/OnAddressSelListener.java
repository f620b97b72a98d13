/*
 * Callback receiving the chosen province, city and county, each as a name and its code.
 */
package com.seldato.jlib.dialog.listener;

/**
 * 选择省/市/区后的监听
 */
public interface OnAddressSelListener {
    void onSelAddress(String provinceName, String provinceCode, String cityName, String cityCode,
                      String countyName, String countyCode);
}
