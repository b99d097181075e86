package dorsaza.com.webview.library.js.entity;

/**
 * 扩展 js 接口：类需有 (WebViewActivity, WebView, ProgressDialogView) 构造方法
 */
public class WebJsConfig {
    /**
     * Class instantiated through the three-argument constructor described above.
     */
    public Class<?> aClass;
}
