package com.seldato.blood.ble.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the BLE screens.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
