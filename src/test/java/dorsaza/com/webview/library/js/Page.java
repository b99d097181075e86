/*
 * Launches the app through Host with an Intent whose "url" extra is URL, then keeps the
 * WebViewActivity, its WebView and the object registered on it as "androidjs". It also starts a
 * HandlerThread named JavaBridge. call runs a Callable on that thread, waits until the thread's
 * queue is empty, and then idles Robolectric's main looper before returning. run is call for a
 * Runnable, and nextStarted reads the next activity the application started.
 */
package dorsaza.com.webview.library.js;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import com.dorsaza.webapp.Host;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import dorsaza.com.webview.library.activity.WebViewActivity;

/**
 * 网页的一方：从启动器启动应用到 WebViewActivity，在 JavaBridge 线程（带 Looper 的 HandlerThread）上调用 androidjs。
 */
class Page {
    static final String URL = "http://127.0.0.1:8080/hbaqi/";

    final Host host = new Host();
    final WebViewActivity activity;
    final WebView webView;
    final AndroidJs js;
    private final Handler bridge;

    Page() {
        activity = (WebViewActivity) host.launch(new Intent().putExtra("url", URL));
        webView = activity.getWebView();
        js = (AndroidJs) shadowOf(webView).getJavascriptInterface("androidjs");
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        bridge = new Handler(thread.getLooper());
    }

    /** 在 JavaBridge 线程上执行，等它和它给本线程投递的消息（对话框按钮、定位回调）做完，再让主线程处理投递过来的工作 */
    <T> T call(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        bridge.post(task);
        try {
            T result = task.get(10, TimeUnit.SECONDS);
            // One empty task is not enough, because work on the bridge thread may post more
            // messages to it. Empty tasks are therefore posted until the bridge queue is idle
            // after one has finished.
            do {
                FutureTask<Void> drain = new FutureTask<>(() -> null);
                bridge.post(drain);
                drain.get(10, TimeUnit.SECONDS);
            } while (!bridge.getLooper().getQueue().isIdle());
            // This runs only once the bridge is quiet, so any main-thread work the bridge posted
            // has run before the result is returned.
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        } catch (ExecutionException e) {
            // An unchecked exception or Error thrown by the Callable is rethrown as it is, so a
            // test sees its own failure. A checked one is wrapped in an AssertionError.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e.getCause() instanceof Error ? (Error) e.getCause() : new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void run(Runnable run) {
        call(() -> {
            run.run();
            return null;
        });
    }

    Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
