/* Stand-in for OkGo's BodyRequest (com.lzy.okgo), which no registry serves: a request carrying a body;
 * upString sends the text as text/plain;charset=utf-8. */
package com.lzy.okgo.request.base;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType TEXT = MediaType.get("text/plain;charset=utf-8");
    private String content = "";

    protected BodyRequest(String method, String url) {
        super(method, url);
    }

    @SuppressWarnings("unchecked")
    public R upString(String string) {
        content = string;
        return (R) this;
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(TEXT, content);
    }
}
