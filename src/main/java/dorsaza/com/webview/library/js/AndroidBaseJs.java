/*
 * Base for JavaScript bridge objects: the constructor stores the activity, web view and progress
 * dialog, then calls the subclass's init hook.
 */
package dorsaza.com.webview.library.js;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import dorsaza.com.webview.library.activity.WebViewActivity;
import dorsaza.com.webview.library.js.entity.WebJsConfig;
import dorsaza.com.webview.library.view.ProgressDialogView;

public abstract class AndroidBaseJs {
    /**
     * Static, so all instances and subclasses share one map.
     */
    public static final Map<String, WebJsConfig> STRING_WEB_JS_CONFIG_MAP = new HashMap<>();
    protected WebView webView;
    protected ProgressDialogView progressDialogView;
    protected WebViewActivity activity;

    public AndroidBaseJs(WebViewActivity activity, WebView webView, ProgressDialogView progressDialogView) {
        this.activity = activity;
        this.webView = webView;
        this.progressDialogView = progressDialogView;
        // Runs inside the base constructor, before subclass field initializers, so init can rely
        // only on these three fields.
        init();
    }

    protected abstract void init();
}
