package com.dorsaza.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import dorsaza.com.webview.library.activity.BridgeThread;
import dorsaza.com.webview.library.activity.WebViewActivity;
import dorsaza.com.webview.library.js.AndroidJs;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

/**
 * Plays the hosted page's part against WebViewActivity as the app starts it: a local server for its URLs,
 * calls on the bridge from a JavaBridge-like thread, and file inputs answered through the WebChromeClient.
 */
public class Page {

    public final MockWebServer server = new MockWebServer();
    public final WebViewActivity activity;
    public final WebView webView;
    /** What the page's file inputs were answered with, in order. */
    public final List<Uri[]> answers = new ArrayList<>();

    public Page() throws Exception {
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        // Port 0 takes any free port, so url() is only valid after this start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // a new process: FileProvider's roots are read again from this run's storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Reported as mounted, so the app sees external storage as available for its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Launched after the server starts, so the "url" extra carries the server's real port.
        activity = (WebViewActivity) new Host().launch(new Intent().putExtra("url", url("/hbaqi/")));
        webView = activity.getWebView();
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /** Calls androidjs on the bridge thread, as the page's script does. */
    public void js(Consumer<AndroidJs> call) throws Exception {
        AndroidJs androidJs = (AndroidJs) shadowOf(webView).getJavascriptInterface("androidjs");
        // Runs on BridgeThread rather than the main thread, as calls from a page's JavaScript do.
        // The call takes a value-returning task, hence the null.
        BridgeThread.call(() -> {
            call.accept(androidJs);
            return null;
        });
    }

    /** An {@code <input type=file accept=...>} clicked: onShowFileChooser with the page's callback. */
    public void fileInput(boolean multiple, String... accept) {
        fileInput(webView, answers::add, multiple, accept);
    }

    /** The same click on any web view, answered to the given callback. */
    public static void fileInput(WebView webView, ValueCallback<Uri[]> callback, boolean multiple, String... accept) {
        // Only the mode and the accept types carry the input's attributes. Capture is off, and
        // title, filename hint and intent are absent.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return multiple ? MODE_OPEN_MULTIPLE : MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                // Passed as given: no accept arguments give an empty array, like an input without
                // accept.
                return accept;
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
    }

    /** The entries of the choice dialog now showing. */
    public List<String> choices() {
        // The latest dialog must be an AlertDialog with a list.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return items;
    }

    /** Taps an entry of the choice dialog. */
    public void choose(String entry) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry must be one of choices(); otherwise indexOf gives -1 as the position.
        list.performItemClick(null, choices().indexOf(entry), 0);
    }

    /** The file behind one of the app's FileProvider URIs (external-path "." named "external"). */
    public static File file(Uri uri) {
        // For example, "/external/Pictures/a.jpg" becomes <external storage>/Pictures/a.jpg.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external".length()));
    }

    public void close() throws Exception {
        // Each test that makes a Page closes it; the server is not shut down otherwise.
        server.shutdown();
    }
}
