package com.seldato.blood.net;

import com.lzy.okgo.callback.StringCallback;

/**
 * Callback of the app's requests; the answer body is the text of the server's JSON.
 */
public abstract class CommCallback extends StringCallback {
}
