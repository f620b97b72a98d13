/* Stand-in for OkServer's OkDownload (com.lzy.okserver), which no registry serves: keeps the download
 * tasks by tag. A new request under a tag that is still held replaces (removes) the old task. */
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        INSTANCE.removeTask(tag);
        DownloadTask task = new DownloadTask(tag, request);
        synchronized (INSTANCE.tasks) {
            INSTANCE.tasks.put(tag, task);
        }
        return task;
    }

    public void removeTask(String tag) {
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.get(tag);
        }
        if (task != null) task.remove();
    }

    /** Called by a task when it is removed. */
    public void forget(String tag, DownloadTask task) {
        synchronized (tasks) {
            if (tasks.get(tag) == task) tasks.remove(tag);
        }
    }
}
