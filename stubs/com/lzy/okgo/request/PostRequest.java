/* Stand-in for OkGo's PostRequest (com.lzy.okgo), which no registry serves: an HTTP POST. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    public PostRequest(String url) {
        super("POST", url);
    }
}
