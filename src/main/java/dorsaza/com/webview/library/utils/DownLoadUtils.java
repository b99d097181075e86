/*
 * Downloads a URL with OkHttp and writes the body to a file. down builds the request, may add a
 * progress interceptor, and enqueues the call. onResponse hands the response to saveBody, which
 * checks the status, chooses and sanitizes a file name and streams the body to disk. Every
 * outcome, including a bad URL, reaches the listener through runOnMain. downloadFile wraps this
 * for a DownLoadConfig and drives a progress dialog and toasts.
 */
package dorsaza.com.webview.library.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsaza.com.webview.library.js.entity.DownLoadConfig;
import dorsaza.com.webview.library.utils.okhttp.DownloadProgressInterceptor;
import dorsaza.com.webview.library.view.ProgressDialogView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载。DownLoadListener 和进度回调都在主线程上执行，调用方可直接操作界面。
 */
public class DownLoadUtils {

    /**
     * Captures the filename value of a Content-Disposition header in both the filename="a.pdf" and
     * filename*=UTF-8''a.pdf forms. The optional group skips the charset and language prefix, and
     * group 1 stops at a quote or semicolon.
     */
    private static final Pattern DISPOSITION_FILENAME =
            Pattern.compile("filename\\*?=\\s*(?:[\\w-]+'[^']*')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * One shared client, so connections are pooled across downloads; the read timeout limits each
     * wait for data, not the whole transfer.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .build();

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread posts
     * them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 异步下载 url 到 dir 目录，文件名取响应头 Content-Disposition 或 url 的最后一段
     */
    public static void down(String url, File dir, Context context, DownLoadListener listener,
                            DownloadProgressInterceptor.DownloadProgressListener progressListener) {
        down(url, dir, null, context, listener, progressListener);
    }

    /**
     * 异步下载 url 到 dir 目录，saveName 为空时按响应/地址取文件名
     */
    private static void down(String url, final File dir, final String saveName, Context context,
                             final DownLoadListener listener,
                             final DownloadProgressInterceptor.DownloadProgressListener progressListener) {
        final Request request;
        // Errors from building the request go to the listener instead of being thrown to the
        // caller.
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            // 地址为空或不是 http(s)
            failed(listener, e);
            return;
        }
        OkHttpClient client = CLIENT;
        if (progressListener != null) {
            // newBuilder keeps CLIENT's pool and settings and adds the interceptor only for this
            // call. The interceptor reports on OkHttp's thread, so each update is reposted to the
            // main thread.
            client = CLIENT.newBuilder()
                    .addInterceptor(new DownloadProgressInterceptor(new DownloadProgressInterceptor.DownloadProgressListener() {
                        @Override
                        public void update(final long bytesRead, final long contentLength, final boolean done) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.update(bytesRead, contentLength, done);
                                }
                            });
                        }
                    }))
                    .build();
        }
        // enqueue runs the request on OkHttp's worker thread, and both callbacks below run there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file;
                try {
                    // The file is written on the network thread; IO errors and non-2xx statuses
                    // both end in onFaild.
                    file = saveBody(response, dir, saveName);
                } catch (Exception e) {
                    failed(listener, e);
                    return;
                }
                if (listener != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucess(file);
                        }
                    });
                }
            }
        });
    }

    private static void failed(final DownLoadListener listener, final Exception e) {
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onFaild(e);
                }
            });
        }
    }

    private static File saveBody(Response response, File dir, String saveName) throws IOException {
        // The finally block closes the response on every path, success or exception, which also
        // releases the body stream.
        try {
            if (!response.isSuccessful()) {
                throw new IOException("下载失败，HTTP " + response.code() + " " + response.request().url());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("下载失败，没有内容");
            }
            // Checking exists first means an existing directory is not treated as a failure when
            // mkdirs returns false.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录：" + dir.getPath());
            }
            // An explicit saveName wins; otherwise the name comes from the header or the URL, and
            // both go through safeName.
            String name = !TextUtils.isEmpty(saveName) ? saveName : getFileName(response);
            // safeName turns "../a:b.pdf" into ".._a_b.pdf", so the file cannot land outside dir.
            File file = new File(dir, safeName(name));
            InputStream in = body.byteStream();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                // Removes a partly written file before rethrowing, so no truncated file is left
                // behind.
                file.delete();
                throw e;
            }
            return file;
        } finally {
            response.close();
        }
    }

    /**
     * 文件名：优先 Content-Disposition 的 filename，其次地址最后一段，都没有时按时间命名
     */
    private static String getFileName(Response response) {
        String disposition = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(disposition)) {
            Matcher matcher = DISPOSITION_FILENAME.matcher(disposition);
            if (matcher.find()) {
                String name = matcher.group(1).trim();
                if (matcher.group().toLowerCase(Locale.ROOT).startsWith("filename*")) {
                    // RFC 5987 形式：filename*=UTF-8''%E4%B8%AD.pdf
                    try {
                        // Plus signs are escaped first because URLDecoder would turn + into a
                        // space. A malformed escape leaves the name undecoded.
                        name = URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
                    } catch (Exception ignored) {
                    }
                }
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        // response.request() is the final request, so after redirects the name comes from the
        // redirected address.
        return getFileName(response.request().url());
    }

    private static String getFileName(HttpUrl url) {
        List<String> segments = url.pathSegments();
        // Scans from the end so a trailing slash is skipped: /files/report.pdf/ has segments
        // files, report.pdf and an empty one, and yields report.pdf.
        for (int i = segments.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(segments.get(i))) {
                return segments.get(i);
            }
        }
        return "download_" + System.currentTimeMillis();
    }

    private static String safeName(String name) {
        // Replaces backslash, slash, colon, the other reserved characters and line breaks with
        // underscores, so the name cannot point into a subdirectory.
        String safe = name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_");
        // Empty, "." and ".." would name dir itself or its parent, so they get a timestamp name
        // instead.
        if (TextUtils.isEmpty(safe) || ".".equals(safe) || "..".equals(safe)) {
            safe = "download_" + System.currentTimeMillis();
        }
        return safe;
    }

    /**
     * 按网页给的配置下载：保存到 defPath（没有时用默认下载目录），文件名用 saveName（没有时从地址/响应取），
     * 下载中在对话框显示进度，结束后 Toast 提示。可在任意线程调用。
     */
    public static void downloadFile(final Context context, DownLoadConfig config, final ProgressDialogView dialog) {
        // Toasts use the application context, so the callbacks do not depend on the original
        // Activity; the original context is still used for the dialog check.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (config == null || TextUtils.isEmpty(config.url)) {
            toast(appContext, "下载失败：下载地址为空");
            return;
        }
        File dir;
        if (!TextUtils.isEmpty(config.defPath)) {
            dir = new File(config.defPath);
        } else {
            if (DirConfig.DIR_DOWNLOAD == null) {
                DirConfig.initDirConfig(appContext);
            }
            dir = DirConfig.DIR_DOWNLOAD;
        }
        // saveName 为空时由 down 按响应头 / 地址取文件名
        String saveName = config.saveName;

        // The dialog is shown on the main thread, right away when called there and otherwise
        // posted.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && canShowDialog(context)) {
                    try {
                        dialog.setMessage("正在下载：0%");
                        dialog.showDialog();
                    } catch (Exception ignored) {
                        // 界面已关闭
                    }
                }
            }
        });

        // Both listener methods are delivered through runOnMain, so they can touch the dialog and
        // Toast directly.
        down(config.url, dir, saveName, context, new DownLoadListener() {
            @Override
            public void onSucess(File file) {
                dismiss(dialog);
                Toast.makeText(appContext, "下载成功：" + file.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFaild(Exception e) {
                e.printStackTrace();
                dismiss(dialog);
                Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }, new DownloadProgressInterceptor.DownloadProgressListener() {
            // Last step shown: a percent when the length is known, otherwise a 100 KB bucket. -1
            // makes the first update always show.
            private long lastShown = -1;

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                if (dialog == null) {
                    return;
                }
                String message;
                if (contentLength > 0) {
                    // 512000 of 1024000 bytes gives 50. The text only changes when the whole
                    // percent changes.
                    long percent = bytesRead * 100 / contentLength;
                    if (percent == lastShown) {
                        return;
                    }
                    lastShown = percent;
                    message = "正在下载：" + percent + "%";
                } else {
                    // Unknown length (contentLength 0 or -1): the text shows KB but refreshes once
                    // per 100 KB. 250000 bytes is 244 KB in bucket 2. The done update always shows
                    // the final size.
                    long kb = bytesRead / 1024;
                    if (kb / 100 == lastShown && !done) {
                        return;
                    }
                    lastShown = kb / 100;
                    message = "正在下载：" + kb + "KB";
                }
                if (dialog.isShowing()) {
                    dialog.setMessage(message);
                }
            }
        });
    }

    private static boolean canShowDialog(Context context) {
        // Non-Activity contexts pass; an Activity that is finishing is skipped because its window
        // is going away.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static void dismiss(ProgressDialogView dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
            // 界面已关闭
        }
    }

    private static void toast(final Context context, final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Already on the main thread, the runnable runs inline, which keeps it in order with the
        // caller; otherwise it is queued on MAIN_HANDLER.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public interface DownLoadListener {
        /** 下载完成 */
        void onSucess(File file);

        /** 下载失败，包括非 2xx 响应 */
        void onFaild(Exception e);
    }
}
