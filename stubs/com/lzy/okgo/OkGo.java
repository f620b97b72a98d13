/* Stand-in for OkGo (com.lzy.okgo), which no registry serves: builds requests and runs them on one shared
 * OkHttp client. Callbacks run on the main thread: onStart, then onSuccess (any answer but 404 and 5xx) or
 * onError (404, 5xx, network failure), then onFinish. cancelTag drops the calls in flight with that tag. */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    /**
     * Uses OkHttp's default client, whereas the library's OkGo builds its own with 60-second
     * timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Call> inFlight = new HashSet<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Cancels the calls with this tag still in flight; none of their callbacks fire afterwards. */
    public void cancelTag(Object tag) {
        synchronized (inFlight) {
            for (Iterator<Call> it = inFlight.iterator(); it.hasNext(); ) {
                Call call = it.next();
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    it.remove();
                }
            }
        }
    }

    public <T> void execute(final Request<T, ?> request, final Callback<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(request);
        } else {
            main.post(() -> callback.onStart(request));
        }
        final Call call;
        try {
            call = client.newCall(request.toOkHttp());
        } catch (IllegalArgumentException e) { // malformed url
            main.post(() -> {
                callback.onError(new Response<>(null));
                callback.onFinish();
            });
            return;
        }
        synchronized (inFlight) {
            inFlight.add(call);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callback, null, false);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                int code = response.code();
                try (ResponseBody body = response.body()) {
                    // A 404 or 5xx answer still passes its body text to onError; the library's
                    // error Response carries no body.
                    deliver(call, callback, body == null ? null : body.string(), code != 404 && code < 500);
                } catch (IOException e) {
                    deliver(call, callback, null, false);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final Call call, final Callback<T> callback, final String body, final boolean ok) {
        main.post(() -> {
            synchronized (inFlight) {
                if (!inFlight.remove(call)) return; // cancelled
            }
            // The text is cast to T unconverted, so only String callbacks fit, unlike the library,
            // whose callbacks convert the raw response.
            Response<T> response = new Response<>((T) body);
            if (ok) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
