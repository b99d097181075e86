/*
 * Started service that downloads an update package and then launches the installer. onStartCommand
 * takes an UpdateResponse from the "update" extra and runs download on a worker thread. download
 * writes the body to the file FileUtil prepares and posts the start, progress, end and failure
 * steps to the main thread, where listener calls, the notification and install run. A volatile
 * downloading flag rejects new starts until finish clears it and stops the service. showProgress
 * creates the notification builder lazily, and install reuses it to turn the progress entry into a
 * tap-to-install entry.
 */
package com.dorsaza.update.servive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.dorsaza.update.UpdateManager;
import com.dorsaza.update.bean.UpdateResponse;
import com.dorsaza.update.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载更新包的服务，下载完成后弹出安装
 */
public class DownloadingService extends Service {

    /**
     * The single NOTIFICATION_ID means progress, completion and cancellation all act on one
     * notification entry.
     */
    private static final String CHANNEL_ID = "dorsaza_update";
    private static final int NOTIFICATION_ID = 0x2204;

    /**
     * Main-thread handler through which the worker runs every listener call, notification, toast
     * and install.
     */
    private Handler mHandler;
    private NotificationManager mNotificationManager;
    /**
     * Stays null until the first progress update with notifications enabled. install updates the
     * notification only if the builder exists.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Set on the main thread before the worker starts, and cleared only by finish, which runs at
     * the end of both the success and failure paths.
     */
    private volatile boolean downloading;//正在下载时不重复下载

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients can only start it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while a download runs is dropped, not queued. START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        if (downloading) {
            return START_NOT_STICKY;
        }
        final UpdateResponse response = intent == null ? null : (UpdateResponse) intent.getSerializableExtra("update");
        // A missing extra or an empty download address stops the service at once, without setting
        // the flag.
        if (response == null || TextUtils.isEmpty(response.apk_url)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        downloading = true;
        // Network and file work blocks, so it runs on its own thread instead of the main thread
        // where onStartCommand runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(response);
            }
        }, "DownloadingService").start();
        return START_NOT_STICKY;
    }

    private void download(UpdateResponse response) {
        // Posted rather than called directly, because this code runs on the worker thread while
        // the listener and notifications are used on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (UpdateManager.mDownloadListener != null) {
                    UpdateManager.mDownloadListener.OnDownloadStart();
                }
                showProgress(0);
            }
        });
        try {
            // The file name is the package name, an underscore, the new version and ".apk"; for
            // example, version 2.1 gives <package>_2.1.apk. FileUtil reports the outcome through
            // its static isCreateFileSucess and updateFile fields, so both are read right after
            // the call.
            FileUtil.createFile(this, getPackageName() + "_" + response.new_version + ".apk");
            if (!FileUtil.isCreateFileSucess) {
                throw new IOException("创建文件失败：" + FileUtil.updateFile);
            }
            final File file = FileUtil.updateFile;
            Request request = new Request.Builder().url(response.apk_url).build();
            // try-with-resources closes the response even when the status check throws.
            try (Response res = new OkHttpClient().newCall(request).execute()) {
                ResponseBody body = res.body();
                if (!res.isSuccessful() || body == null) {
                    throw new IOException("下载失败：HTTP " + res.code());
                }
                // contentLength is -1 when the length is unknown. In that case the percent stays 0
                // and no progress is posted after the initial 0%.
                long total = body.contentLength();
                long read = 0;
                int last = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        read += len;
                        // For example, 3,000,000 of 10,000,000 bytes read gives 30. A post is made
                        // only when the whole percent rises, so there are at most 100 progress
                        // posts however many buffers are read.
                        final int percent = total > 0 ? (int) (read * 100 / total) : 0;
                        if (percent > last) {
                            last = percent;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (UpdateManager.mDownloadListener != null) {
                                        UpdateManager.mDownloadListener.OnDownloadUpdate(percent);
                                    }
                                    showProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
            // This is reached only after the file is fully written and its stream closed.
            post(new Runnable() {
                @Override
                public void run() {
                    if (UpdateManager.mDownloadListener != null) {
                        UpdateManager.mDownloadListener.OnDownloadEnd();
                    }
                    install(file);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            post(new Runnable() {
                @Override
                public void run() {
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(NOTIFICATION_ID);
                    }
                    Toast.makeText(DownloadingService.this, "更新包下载失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * 弹出安装，通知栏也可点击安装
     */
    private void install(File file) {
        try {
            Intent install;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", file);
                install = new Intent("android.intent.action.INSTALL_PACKAGE");
                install.setData(uri);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than an activity.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (mBuilder != null && mNotificationManager != null) {
                // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT makes a repeated
                // download replace the stored intent.
                int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
                // Turns the ongoing progress entry into a dismissible one that opens the installer
                // when tapped, alongside the direct launch below.
                mBuilder.setContentText("下载完成，点击安装")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, install, pendingFlags | PendingIntent.FLAG_UPDATE_CURRENT));
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
            startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
        }
        // Runs whether install succeeded or not, clearing the flag and stopping the service.
        finish();
    }

    /**
     * 通知栏显示下载进度
     */
    private void showProgress(int percent) {
        // When UpdateManager.mNotification is off this does nothing, so mBuilder stays null and
        // install skips the notification too.
        if (!UpdateManager.mNotification || mNotificationManager == null) {
            return;
        }
        if (mBuilder == null) {
            // Android 8 and later drop notifications posted to a channel that does not exist, so
            // the channel is created before first use. IMPORTANCE_LOW keeps it silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW));
            }
            // setOnlyAlertOnce stops later progress updates from alerting again, and setOngoing
            // keeps the user from swiping the entry away during the download.
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        }
        // The bar has a maximum of 100 with the percent as its value, so 0 shows an empty bar.
        mBuilder.setContentText("正在下载：" + percent + "%").setProgress(100, percent, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Called on the main thread at the end of every download path. Clearing the flag lets
     * onStartCommand accept a new download.
     */
    private void finish() {
        downloading = false;
        stopSelf();
    }
}
