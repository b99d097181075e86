/*
 * Runs a Callable on a new HandlerThread named JavaBridge and waits up to 10 seconds for its
 * result, so interface methods run off the main thread as they do when a page calls them.
 */
package dorsaza.com.webview.library.activity;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** 以网页的身份调用 js 接口：在单独的线程上（如同 WebView 的 JavaBridge 线程）执行并取回返回值。 */
public class BridgeThread {

    public static <T> T call(Callable<T> call) throws Exception {
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        try {
            FutureTask<T> task = new FutureTask<>(call);
            new Handler(thread.getLooper()).post(task);
            // get rethrows the Callable's exception wrapped in ExecutionException, and throws
            // TimeoutException if 10 seconds pass first.
            return task.get(10, TimeUnit.SECONDS);
        } finally {
            // Quitting in finally stops the thread even after a failure or timeout, so each call
            // leaves no thread behind.
            thread.quitSafely();
        }
    }
}
