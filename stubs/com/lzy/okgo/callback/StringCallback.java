/* Stand-in for OkGo's StringCallback (com.lzy.okgo), which no registry serves: a callback for a text body. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback implements Callback<String> {
    @Override
    public void onStart(Request<String, ? extends Request> request) {
    }

    @Override
    public void onError(Response<String> response) {
    }

    @Override
    public void onFinish() {
    }
}
