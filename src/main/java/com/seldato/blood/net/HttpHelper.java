package com.seldato.blood.net;

import android.text.TextUtils;

import com.fenravia.rueiguangkangtai.BuildConfig;

/**
 * Base URL of the backend, ending with "/". The system property app.host, when set, points the app at another server.
 */
public class HttpHelper {

    public static String getHost() {
        String host = System.getProperty("app.host");
        if (TextUtils.isEmpty(host)) {
            return BuildConfig.HOST_URL;
        }
        return host.endsWith("/") ? host : host + "/";
    }
}
