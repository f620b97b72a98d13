/*
 * Static helpers with no shared state: MD5 hashing and the pay signature built on it, an APK parse
 * check, a random nonce, the first IPv4 address, int parsing with a fallback and the theme's item
 * background.
 */
package com.seldato.blood.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.seldato.blood.base.Constants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class CommUtil {

    /**
     * 字符串的MD5（32位小写十六进制）
     */
    public static String getStringMD5(String str) {
        try {
            // The UTF-8 bytes are hashed; each digest byte becomes two hex digits via %02x, giving
            // 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 安装包是否完整（可被解析）
     */
    public static boolean checkCompleteness(Context context, String apkPath) {
        try {
            // Null archive info means the file can't be parsed; any exception also counts as
            // incomplete.
            return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 微信支付签名：参数按名称ASCII排序，去掉空值，拼成k1=v1&k2=v2...&key=API密钥，MD5后转大写
     */
    public static String getPaySign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String order: {b=2, a=1, c=""} yields a=1&b=2& followed by key=
        // and the key, c being skipped as empty.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || TextUtils.isEmpty(entry.getValue().toString())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(Constants.API_KEY);
        return getStringMD5(sb.toString()).toUpperCase();
    }

    /**
     * 32位随机字符串
     */
    public static String getNonceStr() {
        return StringUtils.getRandomString(32);
    }

    /**
     * 本机IPv4地址，无网络时为127.0.0.1
     */
    public static String getIPAddress(Context context) {
        try {
            // The first non-loopback four-byte address in interface order wins; IPv6 addresses are
            // passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface readable
        }
        return "127.0.0.1";
    }

    /**
     * 字符串转int，空或非数字时返回defaultValue
     */
    public static int parseStrToInt(String str, int defaultValue) {
        try {
            // A null string also throws NumberFormatException here, so it returns defaultValue
            // too.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 主题中的可点击条目背景(selectableItemBackground)
     */
    public static Drawable parseItemBackground(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = a.getDrawable(0);
        // The TypedArray is recycled after reading; the drawable is null if the theme doesn't
        // define the attribute.
        a.recycle();
        return drawable;
    }
}
