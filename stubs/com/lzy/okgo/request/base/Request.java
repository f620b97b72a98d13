/* Stand-in for OkGo's Request (com.lzy.okgo), which no registry serves: url, method and tag of one call,
 * turned into an OkHttp request; execute hands it to OkGo. R is the concrete request type, so tag() chains. */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;

import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    private final String method;
    private final String url;
    private Object tag;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected RequestBody body() {
        return null;
    }

    public okhttp3.Request toOkHttp() {
        return new okhttp3.Request.Builder().url(url).tag(tag).method(method, body()).build();
    }

    public void execute(Callback<T> callback) {
        OkGo.getInstance().execute(this, callback);
    }
}
