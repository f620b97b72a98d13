/* Stand-in for OkServer's DownloadTask (com.lzy.okserver), which no registry serves: streams a GET through
 * OkGo's OkHttp client into folder/fileName and reports onStart, onProgress (on each whole percent, or each
 * 64 KB when the length is unknown), then onFinish or onError on the main thread. A failed or removed
 * download leaves no file behind. save() keeps nothing: tasks live in memory only. */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {
    private interface Step {
        void run(DownloadListener listener, Progress progress);
    }

    private final String tag;
    private final Request<File, ?> request;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String folder;
    private String fileName;
    private Call call;
    private volatile boolean running;
    private volatile boolean removed;

    public DownloadTask(String tag, Request<File, ?> request) {
        this.tag = tag;
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public synchronized void start() {
        if (running || removed) return;
        running = true;
        final okhttp3.Request http = request.toOkHttp();
        final File file = new File(folder, fileName);
        final Progress progress = new Progress();
        post(progress, (l, p) -> l.onStart(p));
        call = OkGo.getInstance().getOkHttpClient().newCall(http);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(file, progress);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    progress.totalSize = body.contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long step = -1;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            progress.currentSize += n;
                            long total = progress.totalSize;
                            progress.fraction = total > 0 ? (float) progress.currentSize / total : 0f;
                            long now = total > 0 ? progress.currentSize * 100 / total : progress.currentSize >> 16;
                            if (now != step) {
                                step = now;
                                post(progress, (l, p) -> l.onProgress(p));
                            }
                        }
                    }
                    progress.totalSize = progress.currentSize;
                    progress.fraction = 1f;
                    running = false;
                    post(progress, (l, p) -> l.onFinish(file, p));
                } catch (IOException e) {
                    fail(file, progress);
                }
            }
        });
    }

    /** Stops the download, drops the task from OkDownload and tells the listeners (onRemove). */
    public void remove() {
        synchronized (this) {
            if (removed) return;
            removed = true;
            if (call != null) call.cancel();
        }
        OkDownload.getInstance().forget(tag, this);
        final Progress progress = new Progress();
        main.post(() -> {
            for (DownloadListener l : listeners) l.onRemove(progress);
        });
    }

    private void fail(File file, Progress progress) {
        file.delete();
        running = false;
        post(progress, (l, p) -> l.onError(p));
    }

    /** Runs the step for every listener on the main thread with a snapshot of the progress, unless removed. */
    private void post(Progress progress, final Step step) {
        final Progress copy = new Progress();
        copy.currentSize = progress.currentSize;
        copy.totalSize = progress.totalSize;
        copy.fraction = progress.fraction;
        main.post(() -> {
            if (removed) return;
            for (DownloadListener l : listeners) step.run(l, copy);
        });
    }
}
