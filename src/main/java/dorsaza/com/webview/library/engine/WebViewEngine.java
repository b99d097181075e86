/*
 * Base for screens that host a WebView, holding the shared state they need. This includes activity
 * request codes, file-chooser callbacks, camera and video output files, JavaScript snippets run in
 * the page, and the WebViewConfig. A subclass calls init with the activity's saved state, context
 * and intent before using the config, and supplies initConfig. Fields such as url and createDate
 * are static, so every instance sees the same values.
 */
package dorsaza.com.webview.library.engine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import dorsaza.com.webview.library.activity.WebViewActivity;
import dorsaza.com.webview.library.js.entity.DownLoadConfig;
import dorsaza.com.webview.library.pojo.WebViewConfig;
import dorsaza.com.webview.library.view.ProgressDialogView;

public abstract class WebViewEngine {

    /**
     * Request codes for activity results; a result is routed by matching the code it returns with.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 12;
    public static final int REQUEST_CODE_PICK_PATH_DOWN = 135;
    public static final int REQUEST_CODE_QR_SCAN = 136;
    public static final int REQUEST_CODE_PICK = 13;
    public static final int REQUEST_CODE_VIDO = 14;
    public static final int REQUEST_CODE_NFC = 257;
    public static final int REQUEST_CODE_SCANNER = 137;

    public static String defaultRootFilePath;

    public DownLoadConfig downLoadConfig;
    private WebViewConfig webViewConfig;
    private File videoFile;

    private File cameraSaveFile;

    private Bundle savedInstanceState;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the engine, so the
     * engine must be created on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    private List<WebViewActivity.ActivityDestroyListener> activityDestroyListeners = new ArrayList<>();

    private static String url;
    private static String createDate;
    /**
     * Calls the page's own goBack if it defines one, and otherwise falls back to the androidjs
     * bridge's androidGoBack.
     */
    private static final String JS_GOBACK = "javascript:if(typeof(goBack)==\"function\"){goBack();}else{androidjs.androidGoBack();}";
    /**
     * Reads the content of a screen-orientation meta tag: "portrait" or "landscape" calls the
     * matching bridge method, and any other value or a missing tag changes nothing.
     */
    private static final String JS_SCREEN_ORIENTATION = "if(document.querySelector('meta[name=\"screen-orientation\"]') !== null){var soc = document.querySelector('meta[name=\"screen-orientation\"]').getAttribute('content');if(soc === 'portrait'){androidjs.setScreenOrientationPortrait();}else if(soc === 'landscape'){androidjs.setScreenOrientationLandscape();}}";
    private static final String JS_ShowTypewriting = "ShowTypewriting()";
    private static final String JS_HideTypewriting = "HideTypewriting()";
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<String[]> mFilePathCallbackStr;
    private ValueCallback<Uri> mUploadMessage;
    private LayoutInflater inflater;
    private ProgressDialogView progressDialogView;
    private boolean chooseShowCamera;
    private boolean isZoom;
    private String dateStr;
    private WebView webView;
    private ProgressBar pb;
    private boolean showProgress;
    private boolean hideSystemBar;
    private boolean isExtra;
    private Button back;
    private Button addPhoto;
    private Button addFile;
    private static final int REQUEST_CODE = 1;
    private static final int FILE_CODE = 11;
    private static final int PIC_CODE = 13;
    private static final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Captures the digits that follow "limit/", for example "5" from ".../limit/5", using a
     * lookbehind so "limit/" is not part of the match.
     */
    private static final Pattern UPLOAD_LIMIT_PATTERN = Pattern.compile("(?<=limit\\/)\\d+");
    /**
     * Picture count used when no limit value is supplied.
     */
    private static int DEFAULT_PIC_LIMIT = 9;
    private String mCameraFilePath = null;
    private boolean isOnlyPic = false;
    private boolean isPrint = false;

    protected void init(Bundle savedInstanceState, Context context, Intent intent) {
        this.savedInstanceState = savedInstanceState;
        System.out.println("url==" + url);
        //重置为默认配置，避免系统字体缩放影响页面显示
        Resources res = context.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration,res.getDisplayMetrics());
        // On a restore, the config comes from the saved state. On a fresh start it comes from the
        // launching intent's "config" extra.
        Serializable serializable = savedInstanceState == null ? intent.getSerializableExtra("config") : savedInstanceState.getSerializable("config");
        // When neither source has a config, webViewConfig keeps its previous value, which is null
        // on a new instance.
        if (serializable != null) {
            webViewConfig = (WebViewConfig) serializable;
        }
    }

    /**
     * Subclasses apply the loaded config here, after init has set webViewConfig.
     */
    protected abstract void initConfig();

}
