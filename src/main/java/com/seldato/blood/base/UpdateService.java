/*
 * Checks a server for a newer app version and, on request, downloads and installs the update
 * package, showing download progress in a notification. onCreate prepares the notification
 * builder, subscribes to two RxBus events and runs a silent check at once. A CheckUpdateEvent
 * repeats the check, and an UpdateGoEvent starts downApk. checkUpdate stores the server's
 * UpdateBean in the shared field bean, so downApk only acts after a check has filled it. downApk
 * reuses a complete cached APK or downloads a new one through OkDownload, then hands the file to
 * installApk; onDestroy unsubscribes and removes the download task.
 */
package com.seldato.blood.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.MainActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.UpdateBean;
import com.seldato.blood.event.CheckUpdateEvent;
import com.seldato.blood.event.UpdateGoEvent;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.CommUtil;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.jlib.tool.FileUtils;
import com.seldato.jlib.tool.SystemTool;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.socks.library.KLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {
    /**
     * Besides logging, this value tags the OkGo check request and keys the OkDownload task, so
     * cancelTag in checkUpdate and downApk and removeTask in onDestroy all find their targets
     * through it.
     */
    private String TAG = UpdateService.class.getSimpleName();
    /**
     * One fixed id, so each progress update replaces the same notification and onFinish can cancel
     * it.
     */
    private static final int DOWNLOAD_NOTIFICATION_ID = 3;
    /**
     * Filled by a parsed server response in checkUpdate and read by downApk for the download URL.
     */
    private UpdateBean bean;

    private PendingIntent contentIntent;
    private NotificationManager mNotifyMgr;
    private Notification notification;
    private Context mContext;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Registered as a channel on Android O and later and passed to the builder there.
     */
    public String NOTIFICATION_CHANNEL_ID = "notification_id";


    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; all requests arrive through RxBus events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Must run before any download, because onProgress uses builder and mNotifyMgr without a
        // null check.
        initNotification();
        RxBus.getDefault().subscribe(this, new RxBus.Callback<CheckUpdateEvent>() {
            @Override
            public void onEvent(CheckUpdateEvent checkUpdateEvent) {
                checkUpdate(checkUpdateEvent.isUserOper());
            }
        });
        RxBus.getDefault().subscribe(this, new RxBus.Callback<UpdateGoEvent>() {
            @Override
            public void onEvent(UpdateGoEvent updateGoEvent) {
                downApk();
            }
        });
        // Startup check, marked as not started by the user.
        checkUpdate(false);
    }

    /**
     * Synchronized, and any earlier request under TAG is cancelled first, so overlapping checks
     * collapse into the latest one.
     */
    public synchronized void checkUpdate(final boolean isUserOper) {
        OkGo.getInstance().cancelTag(TAG);
        JSONObject object = new JSONObject();
        try {
            // The request body is "appFlag" "A" plus the current version name; a JSONException is
            // only logged and whatever was put so far is still sent.
            object.put("appFlag", "A");
            object.put("appVersion", SystemTool.getAppVersion(mContext));
            Log.d(TAG, "版本号：" + SystemTool.getAppVersion(mContext));
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        OkGo.<String>post(HttpHelper.getHost() + "user/checkVersion.json")
                .tag(TAG)
                .upString(object.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            Log.d(TAG, response.body().toString());
                            // The reply holds "appStatus" and "appVersion" fields, each read as a
                            // string and parsed with Gson; a non-success status returns without
                            // posting anything.
                            SimpleResponse simpleResponse = GsonUtils.fromJson(object.getString("appStatus"), SimpleResponse.class);
                            if (!simpleResponse.isSuccess()) {
                                return;
                            }
                            bean = GsonUtils.fromJson(object.getString("appVersion"), UpdateBean.class);
                            // Thrown into the catch below, which posts a no-new-version answer.
                            if (bean == null) {
                                throw new Exception("没有新版本");
                            }
                            // Lets subscribers tell a user-requested check from the silent one.
                            bean.setUserOper(isUserOper);
                            String serverVersion = bean.getAppVersion();
                            int result = compareVersion(SystemTool.getAppVersion(UpdateService.this), serverVersion);
                            // Zero or positive means the installed version is equal or newer, so
                            // nothing is posted.
                            if (result >= 0) {
                                return;
                            }
                            // Only a strictly newer server version reaches this post.
                            RxBus.getDefault().post(bean);
                        } catch (Exception e) {
                            // Any failure above, such as a missing field or bad JSON, ends here;
                            // this local bean shadows the field and only reports newVersionFlag
                            // false to listeners.
                            UpdateBean bean = new UpdateBean();
                            bean.setNewVersionFlag(false);
                            RxBus.getDefault().post(bean);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // Network or HTTP failure gives listeners the same negative answer.
                        UpdateBean bean = new UpdateBean();
                        bean.setNewVersionFlag(false);
                        RxBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 逐段按数字比较版本名，如1.6.10高于1.6.7
     */
    private static int compareVersion(String local, String server) {
        // Splits on a literal dot; missing segments count as 0 and non-numeric ones parse to the
        // default 0. "1.6.10" against "1.6.7" matches on 1 and 6, then 10 beats 7 and gives a
        // positive result; "1.6" against "1.6.0" gives 0.
        String[] a = local.split("\\."), b = server.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(i < a.length ? CommUtil.parseStrToInt(a[i], 0) : 0, i < b.length ? CommUtil.parseStrToInt(b[i], 0) : 0);
            // The first differing segment decides the sign: negative means local is older.
            if (d != 0) return d;
        }
        return 0;
    }

    private DownloadTask task;

    private void downApk() {
        // Without a checked bean carrying a URL there is nothing to fetch.
        if (bean == null || TextUtils.isEmpty(bean.getAppDownLoadUrl())) {
            return;
        }
        String url = bean.getAppDownLoadUrl();
        // The MD5 of the URL names the file, so the same URL maps to the same path and an earlier
        // complete download can be found again.
        String fileName = CommUtil.getStringMD5(url);
        // Cancels a pending version check under the same tag before downloading.
        OkGo.getInstance().cancelTag(TAG);
        String path = FileMgr.getApkPath(mContext) + "/" + fileName + ".apk";
        File file = new File(path);
        // A cached file is installed only when it passes the completeness check, belongs to this
        // package and has a higher versionCode than the installed app. Otherwise it is deleted,
        // or, if it belongs to another package, left in place, and a new download follows.
        if (file.exists() && CommUtil.checkCompleteness(mContext, path)) {
            try {
                PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (mContext.getPackageName().equals(info.packageName)) {
                    if (info.versionCode > SystemTool.getAppVersionCode(mContext)) {
                        installApk(path);
                        return;
                    } else {
                        FileUtils.delFile(path, false);
                    }
                }
            } catch (Exception e) {
                // An unreadable archive, for example one where getPackageArchiveInfo yields null,
                // lands here and is deleted.
                FileUtils.delFile(path, false);
            }
        } else {
            FileUtils.delFile(path, false);
        }
        // Saves into the same folder and file name checked above, so a finished download is found
        // by the cache check next time.
        task = OkDownload.request(TAG, OkGo.<File>get(url))
                .folder(FileMgr.getApkPath(mContext))
                .fileName(fileName + ".apk")
                .save()
                .register(new DownloadListener(0) {
                    @Override
                    public void onStart(Progress progress) {
                        KLog.d("开始下载安装包");
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        KLog.i(progress.currentSize + "/" + progress.totalSize);

                        // The fraction runs from 0 to 1 and is scaled to percent with truncation;
                        // 0.375 shows as 37.
                        builder.setProgress(100, (int) (progress.fraction * 100f), false);
                        builder.setContentText("下载进度:" + (int) (progress.fraction * 100f) + "%");
                        notification = builder.build();
                        mNotifyMgr.notify(DOWNLOAD_NOTIFICATION_ID, notification);
                    }

                    @Override
                    public void onError(Progress progress) {
                        // Only logged; the notification stays at its last progress.
                        KLog.e("下载出错");
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        String path = file.getAbsolutePath();
                        // Cleared so onDestroy does not call remove on a finished task.
                        task = null;
                        installApk(path);
                        mNotifyMgr.cancel(DOWNLOAD_NOTIFICATION_ID);
                    }

                    @Override
                    public void onRemove(Progress progress) {
                    }
                });

        task.start();
    }

    /**
     * 初始化通知栏
     */
    private void initNotification() {
        // Tapping the progress notification opens MainActivity.
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final Intent updateIntent = new Intent(UpdateService.this, MainActivity.class);

        contentIntent = PendingIntent.getActivity(UpdateService.this,
                0, updateIntent, 0);
        // Android O and later need a channel; its sound is set to null and setOnlyAlertOnce keeps
        // the many progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "APP_NAME", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(channel);
            }
            //此处MYApplication.getInstance()为自定义Application
            builder = new NotificationCompat.Builder(MyApplication.getInstance(), NOTIFICATION_CHANNEL_ID);
            builder.setContentTitle("正在更新...")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOnlyAlertOnce(true)
                    .setContentText("下载进度:0%")
                    .setProgress(100, 0, false)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            // Before O there are no channels, so sound is silenced on the builder instead, from
            // Lollipop on.
            builder = new NotificationCompat.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSound(null);
            }
            builder.setContentTitle("正在更新...")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setOnlyAlertOnce(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setProgress(100, 0, false);
        }
        // Both branches share the tap action.
        builder.setContentIntent(contentIntent);
    }

    /**
     * 初始化下载通知
     */
    private void initNotifications() {
        // Builds a different builder on the application context with a large icon, replacing the
        // builder field if it is called.
        notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(MyApplication.getInstance());
        builder.setContentTitle("正在更新...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("下载进度:0%")
                .setProgress(100, 0, false);
        notification = builder.build();
    }

    /**
     * 安装应用
     *
     * @param absPath 安装包路径
     */
    private void installApk(String absPath) {
        // Returns silently when the file is missing, and any exception is only logged.
        try {
            File apkFile = new File(absPath);
            if (!apkFile.exists()) {
                return;
            }
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // From Android N a file URI cannot be handed to another app, so a FileProvider content
            // URI is used with a read grant; the authority must match a provider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String providerAuthor = mContext.getPackageName() + ".fileprovider";
                Uri apkUri = FileProvider.getUriForFile(mContext, providerAuthor, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // Before N the system package installer activity is targeted directly with a plain
                // file URI.
                intent.setClassName("com.android.packageinstaller",
                        "com.android.packageinstaller.PackageInstallerActivity");
                intent.setData(Uri.fromFile(apkFile));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            KLog.e(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops event callbacks after destruction, and both removals drop any
        // unfinished download.
        RxBus.getDefault().unregister(this);
        OkDownload.getInstance().removeTask(TAG);
        if (task != null) task.remove();
        super.onDestroy();
    }
}
