/*
 * Hosts a WebView page and the native services it calls. onCreate reads a serialized
 * WebViewConfig, or separate intent extras, and sets up the window. doThings then configures the
 * WebView, registers the "androidjs" bridge and any optional bridge classes it finds by
 * reflection, and loads or restores the page. Links go through MyWebViewClient into loadURL:
 * images open in ShowImageActivity, txt files are downloaded, and everything else loads in place.
 * File inputs arrive through ChromeClient, which parks the page's ValueCallback in a field until
 * onActivityResult returns the chosen URIs or null. The static url and DEFAULT_PIC_LIMIT fields
 * are shared by every instance.
 */
package dorsaza.com.webview.library.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dorsaza.update.Interface.LcChuangUpdateListener;
import com.dorsaza.update.UpdateManager;
import com.dorsaza.update.bean.UpdateResponse;
import com.dorsaza.update.bean.UpdateStatus;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsaza.com.webview.library.R;
import dorsaza.com.webview.library.engine.GlideEngine;
import dorsaza.com.webview.library.filepicker.FileTypeUtils;
import dorsaza.com.webview.library.filepicker.NFilePickerActivity;
import dorsaza.com.webview.library.js.AndroidBaseJs;
import dorsaza.com.webview.library.js.AndroidJs;
import dorsaza.com.webview.library.js.entity.DownLoadConfig;
import dorsaza.com.webview.library.js.entity.WebJsConfig;
import dorsaza.com.webview.library.pojo.WebViewConfig;
import dorsaza.com.webview.library.utils.BaseActivity;
import dorsaza.com.webview.library.utils.DirConfig;
import dorsaza.com.webview.library.utils.DirUtils;
import dorsaza.com.webview.library.utils.DownLoadUtils;
import dorsaza.com.webview.library.utils.ImageUtil;
import dorsaza.com.webview.library.utils.PrintPdfAdapter;
import dorsaza.com.webview.library.utils.WorkAround;
import dorsaza.com.webview.library.utils.okhttp.DownloadProgressInterceptor;
import dorsaza.com.webview.library.view.ProgressDialogView;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses can override setWebViewConfig, which runs after every bridge is registered and before
 * the first load. Other code reaches the page through getWebView, sendJs, print and the
 * destroy-listener list.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Kept from onCreate so doThings can tell a fresh start from a recreation without needing a
     * parameter.
     */
    private Bundle savedInstanceState;

    /**
     * 默认仅支持上传照片的数目
     */
    private static int DEFAULT_PIC_LIMIT = 9;

    /**
     * 正则表达式，从文件选择的accept类型中解析上传数量限制：
     * limit/3，上传的文件只能有上传三张图片
     * limit/6，上传的文件只能有上传六张图片
     */
    private final static Pattern UPLOAD_LIMIT_PATTERN = Pattern.compile("(?<=limit\\/)\\d+");

    /**
     * Loaded as a URL when Back is pressed. It calls the page's own goBack() if the page defines
     * one; otherwise it asks the androidjs bridge to go back.
     */
    private final static String JS_GOBACK = "javascript:if(typeof(goBack)==\"function\"){goBack();}else{androidjs.androidGoBack();}";

    /**
     * Injected after every page finishes. It reads a meta tag named screen-orientation and calls
     * the bridge's portrait or landscape setter when the content is exactly "portrait" or
     * "landscape"; any other value, or no tag, changes nothing.
     */
    private final static String JS_SCREEN_ORIENTATION = "if(document.querySelector('meta[name=\"screen-orientation\"]') !== null){var soc = document.querySelector('meta[name=\"screen-orientation\"]').getAttribute('content');if(soc === 'portrait'){androidjs.setScreenOrientationPortrait();}else if(soc === 'landscape'){androidjs.setScreenOrientationLandscape();}}";

    private final static String JS_ShowTypewriting = "ShowTypewriting()";

    private final static String JS_HideTypewriting = "HideTypewriting()";
    private static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 12;
    public static final int REQUEST_CODE_PICK = 13;
    public static final int REQUEST_CODE_VIDO = 14;
    public static final int REQUEST_CODE_PICK_PATH_DOWN = 135;
    public static final int REQUEST_CODE_QR_SCAN = 136;
    public static final int REQUEST_CODE_SCANNER = 137;

    /**
     * Evaluates to 257, which keeps it clear of the small request codes below.
     */
    public static final int REQUEST_CODE_NFC = (1 << 8) + 1;

    /**
     * Static, so the file root from the most recent config stays visible to other classes after
     * this activity is gone.
     */
    public static String defaultRootFilePath;

    private String mCameraFilePath = null;
    private static final int FILE_CODE = 11;
    private static final int PIC_CODE = 13;

    /**
     * One builder shared by all instances. sendJs empties it after each use so the next script
     * starts from an empty buffer.
     */
    private static final StringBuilder stringBuilder = new StringBuilder();

    /**
     * Callback from the older single-URI openFileChooser path. It is resolved once, with a URI or
     * null, then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser. It must be resolved before it is replaced, otherwise the
     * page never hears back about its earlier request.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<String[]> mFilePathCallbackStr;
    /**
     * Created in doThings and shared with the bridges, the download helpers and the update flow,
     * which all show or dismiss the same dialog.
     */
    private ProgressDialogView progressDialogView;

    private Button addFile;
    private Button addPhoto;
    private Button back;
    private WebView webView;
    /**
     * Target file handed to the camera app. onActivityResult reads it back and clears it once the
     * result has been delivered.
     */
    private File cameraSaveFile;
    private File videoFile;

    private LayoutInflater inflater;
    private ProgressBar pb;
    private Handler handler = new Handler();
    private String dateStr;
    private static String createDate;
    /**
     * Static and shared across instances. An empty url extra keeps the value left over from the
     * previous screen.
     */
    private static String url;
    /**
     * When true, a dialog is shown while each page loads and the thin progress bar stays hidden.
     * When false, the bar tracks load progress instead.
     */
    private boolean showProgress;
    private boolean hideSystemBar;
    private boolean isExtra;
    private boolean isZoom;
    /**
     * Only when true does the chooser offer a take-photo entry, and a page can still suppress it
     * with the text/hidden-camera accept type.
     */
    private boolean chooseShowCamera;

    private WebViewConfig webViewConfig;

    /**
     * Config-level switch. When set, showFileChooser always uses the image picker, whatever the
     * page's accept types say.
     */
    private boolean isOnlyPic = false;

    /**
     * The context passed to attachBaseContext. The print methods fetch the print service from it.
     */
    private Context primaryBaseActivity;

    /**
     * Set by other code before it launches a folder picker with REQUEST_CODE_PICK_PATH_DOWN.
     * onActivityResult fills in defPath and starts the download.
     */
    public DownLoadConfig downLoadConfig;

    /**
     * Listeners are run in insertion order from onDestroy, before the superclass tears the
     * activity down.
     */
    private List<ActivityDestroyListener> activityDestroyListeners = new ArrayList<>();

    public interface ActivityDestroyListener{
        void onDestroy();
    }

    public interface ScannerListener{
        void scanner(String result);
    }

    private boolean isPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        System.out.println("url==" + url);
        //如果字体变了，恢复成原来的
        Resources res = getResources();
        // A fresh default Configuration is pushed into the resources, which discards a changed
        // font scale before any view is inflated.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        Serializable configstr = null;
        // A recreated activity takes its config from the saved bundle, because onSaveInstanceState
        // copies the "config" extra there.
        if(savedInstanceState == null){
            configstr = getIntent().getSerializableExtra("config");
        }else{
            configstr = savedInstanceState.getSerializable("config");
        }
        if(configstr != null){
            webViewConfig = (WebViewConfig) configstr;
        }
        // A config with fullScreen false gets only the resize input mode. No config, or fullScreen
        // true, also drops the title bar and sets the fullscreen flags. requestWindowFeature only
        // works before setContentView, which is why this block comes first.
        if(webViewConfig != null && !webViewConfig.fullScreen){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }else{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(R.layout.activity_main);
        // Must run after setContentView, since doThings looks up pb and webview in the inflated
        // layout.
        doThings();
    }



    /**
     * Builds the whole page host. It settles the launch flags, configures settings and bridges,
     * and then loads or restores the page. The order matters: the bridges and setWebViewConfig
     * must be in place before loadUrl runs.
     */
    @SuppressLint("JavascriptInterface")
    protected void doThings()  {
        // Prepares the directory constants, such as DIR_DOWNLOAD, that the download and update
        // code use later.
        DirConfig.initDirConfig(this);
        if(savedInstanceState == null){
            //获取传递过来的url
            Intent intent = getIntent();
            String urlStr = intent.getStringExtra("url");
            // Keeps the previous static url when the extra is missing or empty.
            url = TextUtils.isEmpty(urlStr) ? url : urlStr;
            showProgress = intent.getBooleanExtra("showProgress", false);
            hideSystemBar = intent.getBooleanExtra("hideSystemBar", false);
            isExtra = intent.getBooleanExtra("isExtra", false);
            isZoom = intent.getBooleanExtra("isZoom", false);
        }else{
            String su = savedInstanceState.getString("url");
            url = TextUtils.isEmpty(su) ? url : su;
            showProgress = savedInstanceState.getBoolean("showProgress", false);
            hideSystemBar = savedInstanceState.getBoolean("hideSystemBar", false);
            isExtra = savedInstanceState.getBoolean("isExtra", false);
            isZoom = savedInstanceState.getBoolean("isZoom", false);
        }
        // A config overrides every value read above, including the intent or saved url. It also
        // sets the camera option, the picture-only mode and the static picture limit.
        if(webViewConfig != null){
            url = webViewConfig.url;
            showProgress = webViewConfig.showProgress;
            hideSystemBar = webViewConfig.hideSystemBar;
            isExtra = webViewConfig.isExtra;
            isZoom = webViewConfig.isZoom;
            chooseShowCamera = webViewConfig.chooseShowCamera;
            isOnlyPic = webViewConfig.isOnlyPic;
            // Writes the static default, so this limit also applies to later instances that run
            // without a config.
            DEFAULT_PIC_LIMIT = webViewConfig.choosePicLimit;
        }
        if(hideSystemBar){
            hideSystemNavigationBar();
        }
        progressDialogView = new ProgressDialogView(this, getString(R.string.webview_loading));
        update();
        pb = (ProgressBar) this.findViewById(R.id.pb);
        pb.setMax(100);
        // With showProgress on, the thin bar is hidden at once and ChromeClient never updates it.
        if (showProgress) {
            pb.setVisibility(View.GONE);
        }
        webView = (WebView) findViewById(R.id.webview);

        // Posted so the resize runs after the current layout pass, once the view has layout
        // params. The WebView's height is forced to the display height from getNoHasVirtualKey.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                params.height = getNoHasVirtualKey();
                webView.setLayoutParams(params);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        // A config's cacheMode is used as is. Without a config the standard default mode applies.
        settings.setCacheMode(webViewConfig == null ? WebSettings.LOAD_DEFAULT : webViewConfig.cacheMode);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // A fixed 100 percent text zoom keeps page text from following the system font size.
        settings.setTextZoom(100);
        // Lets pages loaded from file URLs read other files and reach other origins. The setters
        // exist only on Jelly Bean and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

        settings.setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(isZoom);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Removes these three interface names from the page's reach before the app's own bridges
        // are added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        AndroidJs androidJs = new AndroidJs(this, webView, progressDialogView);

        // The page sees this object as window.androidjs. JS_GOBACK and JS_SCREEN_ORIENTATION both
        // call into it.
        webView.addJavascriptInterface(androidJs, "androidjs");
        // Each optional bridge is looked up by class name and built with a (WebViewActivity,
        // WebView) constructor. Any exception, such as a missing class or constructor, is
        // swallowed, so that bridge name is simply absent from the page. The same pattern repeats
        // for every block down to initExtentJs.
        try{
            Class<?> abJs = Class.forName("com.dorsaza.rfid.js.RFIDUtils");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "rfid");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.dorsaza.ivms.js.HikVisionJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "hikivision");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.dorsaza.thssso.js.THSsoJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "thssso");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.dorsaza.lcsso.LCSsoJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "lcsso");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.dorsaza.scanner.js.ScannerJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "scanner");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.dorsaza.nfc.js.NfcJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "nfc");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.mm.dss.js.DHJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "dh");
        }catch (Exception e) {
        }
        try{
            Class<?> abJs = Class.forName("com.dorsaza.inkapi.js.InkApiJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "InkApi");
        }catch (Exception e) {
        }

        try{
            Class<?> abJs = Class.forName("com.dorsaza.webview.jpush.JpushJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "Jpush");
        }catch (Exception e) {
        }

        try{
            Class<?> abJs = Class.forName("com.dorsaza.webview.uploadmanager.uploadjs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "aUpload");
        }catch (Exception e) {
        }

        try{
            Class<?> abJs = Class.forName("dorsaza.com.wpslibrary.js.LcWpsJS");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "LcWpsJS");
        }catch (Exception e) {
        }
        try {
            Class<?> abJs = Class.forName("com.dorsaza.ivms.js.IvmsJS");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "ivms");
        }catch (Exception e) {
        }

        try {
            Class<?> abJs = Class.forName("com.dorsaza.uhflibrary.js.UHFJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "uhf");
        }catch (Exception e) {
        }

        try {
            Class<?> abJs = Class.forName("com.greentran.webview.asrlibrary.AsrJs");
            Constructor<?> constructor = abJs.getConstructor(WebViewActivity.class, WebView.class);
            webView.addJavascriptInterface(constructor.newInstance(this, webView), "asr");
        }catch (Exception e) {
        }


        // Adds the bridges listed in the shared registry after the fixed ones, so a registry entry
        // with the same name is added later.
        initExtentJs();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns on remote debugging of WebView contents on KitKat and later, for every build.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Every download the page triggers is passed to DownLoadUtils with only the URL filled in.
        // The user agent, disposition, mime type and length are dropped.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                DownLoadConfig downLoadConfig = new DownLoadConfig();
                downLoadConfig.url = url;
                DownLoadUtils.downloadFile(WebViewActivity.this, downLoadConfig, progressDialogView);
            }
        });

        setWebViewConfig(webView);

        // A fresh start loads url. A recreation restores the back/forward history from the bundle
        // and then reloads the current entry.
        if (savedInstanceState == null) {
            webView.loadUrl(url);
        } else {
            webView.restoreState(savedInstanceState);
            webView.reload();
        }
        // Same condition that set the fullscreen flags in onCreate, so the layout listener is
        // attached only in fullscreen windows.
        if(webViewConfig == null || webViewConfig.fullScreen){
            final WorkAround workAround = WorkAround.newInstance(this);
            workAround.addOnGlobalLayoutListener();
        }

        // Exposes the config's file root through the static field. Without a config the field
        // keeps whatever value it had before.
        if(webViewConfig != null){
            defaultRootFilePath = webViewConfig.fileRootPath;
        }
    }

    /**
     * Each registry entry needs a (WebViewActivity, WebView, ProgressDialogView) constructor. A
     * failing entry is logged and skipped, so the others still register. The outer catch covers
     * failures while iterating the map itself.
     */
    private void initExtentJs() {
        try{
            for(String jsName : AndroidBaseJs.STRING_WEB_JS_CONFIG_MAP.keySet()){
                WebJsConfig jsConfig = AndroidBaseJs.STRING_WEB_JS_CONFIG_MAP.get(jsName);
                try{
                    Constructor<?> constructor = jsConfig.aClass.getConstructor(WebViewActivity.class, WebView.class, ProgressDialogView.class);
                    webView.addJavascriptInterface(constructor.newInstance(this, webView, progressDialogView), jsName);
                }catch (Exception e) {
                    Log.e("WebViewActivity", "扩展js初始化失败:" + jsName, e);
                }
            }
        }catch (Exception e){
            Log.e("WebViewActivity", "扩展js初始化失败", e);
        }

    }

    /**
     * Decides how a navigated URL is handled and always returns true, so the WebView never loads
     * it by itself. For example, a URL ending in a.PNG gives the suffix "png", which is classed as
     * IMAGE and opens ShowImageActivity. The txt check uses the suffix as given, so only a
     * lowercase "txt" is downloaded; anything else goes to loadUrl.
     */
    private boolean loadURL(String url){
        String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(suffix)) {
            FileTypeUtils.FileType type = FileTypeUtils.getFileType(suffix.toLowerCase());
            if(type == FileTypeUtils.FileType.IMAGE){
                Intent intent = new Intent(this, ShowImageActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }else if(TextUtils.equals("txt", suffix)){
                DownLoadConfig downLoadConfig = new DownLoadConfig();
                downLoadConfig.url = url;
                DownLoadUtils.downloadFile(this, downLoadConfig, progressDialogView);
                return true;
            }
        }
        webView.loadUrl(url);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);



    }

    /**
     * Saves the WebView history plus the launch values under the same keys doThings reads back.
     * The values are taken again from the launch intent, not from the current fields, and the
     * fields are reassigned as a side effect. nowUrl records the page shown at save time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(webView != null){
            webView.saveState(outState);
            String[] perms = getIntent().getStringArrayExtra("perms");
            Serializable configstr = getIntent().getSerializableExtra("config");
            String urlStr = getIntent().getStringExtra("url");
            url = TextUtils.isEmpty(urlStr) ? url : urlStr;
            showProgress = getIntent().getBooleanExtra("showProgress", false);
            hideSystemBar = getIntent().getBooleanExtra("hideSystemBar", false);
            isExtra = getIntent().getBooleanExtra("isExtra", false);
            isZoom = getIntent().getBooleanExtra("isZoom", false);
            outState.putStringArray("perms", perms);
            outState.putSerializable("config", configstr);
            outState.putString("url", url);
            outState.putBoolean("showProgress", showProgress);
            outState.putBoolean("hideSystemBar", hideSystemBar);
            outState.putBoolean("isExtra", isExtra);
            outState.putBoolean("isZoom", isZoom);
            outState.putString("nowUrl", webView.getUrl());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Turns off the library's own popup and installs a listener. Only the YES status shows the
     * custom dialog, but the progress dialog is dismissed for every status. The check starts with
     * UpdateManager.update.
     */
    protected void update(){
        UpdateManager.setUpdateAutoPopup(false);
        UpdateManager.setUpdateListener(new LcChuangUpdateListener() {
            @Override
            public void onUpdateReturned(UpdateStatus updateStatus, final UpdateResponse updateresponse) {
                if (updateStatus == UpdateStatus.YES) {
                    showUpdate(updateresponse);

                }
                progressDialogView.dismiss();
            }

        });
        UpdateManager.update(this);
    }

    /**
     * Shows a non-cancelable dialog built from the dorsaza_update layout. It shows the new version
     * and change log. Confirm starts the APK download and cancel only closes the dialog.
     */
    private void showUpdate(final UpdateResponse updateresponse) {
        ViewGroup viewgroup = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dorsaza_update,
                null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(viewgroup).setCancelable(false)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.show();
        TextView textview = (TextView) viewgroup.findViewById(R.id.dorsaza_update_content);
        // The update_info string gets the version as its first argument and the log as its second.
        textview.setText(String.format(getString(R.string.update_info), updateresponse.getNewVersion(), updateresponse.getUpdateLog()));
        final View ok1 = viewgroup.findViewById(R.id.dorsaza_update_id_ok);
        ok1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String apkUrl = updateresponse.getApkUrl();
                downLoadUpdate(apkUrl);
                alertDialog.dismiss();
                alertDialog.cancel();
            }
        });
        final View no = viewgroup.findViewById(R.id.dorsaza_update_id_cancel);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }

        });

    }

    /**
     * Downloads the APK into DIR_DOWNLOAD while the shared dialog shows progress, then launches
     * the installer. Every callback is moved onto the UI thread before it touches views.
     */
    private void downLoadUpdate(String url){
        progressDialogView.showDialog();
        DownLoadUtils.down(url, DirConfig.DIR_DOWNLOAD, this, new DownLoadUtils.DownLoadListener() {
            @Override
            public void onSucess(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogView.dismiss();
                        try {
                            // From Nougat on, the APK is shared through this app's FileProvider
                            // authority, packageName plus ".fileprovider", with a read grant.
                            // Older versions use a plain file URI with the APK mime type.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri uri = FileProvider.getUriForFile(WebViewActivity.this,  getApplicationInfo().packageName + ".fileprovider", file);
                                Intent install = new Intent("android.intent.action.INSTALL_PACKAGE");
                                install.setData(uri);
                                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(install);
                            }else{
                                Uri uri = Uri.fromFile(file);
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setDataAndType(uri, "application/vnd.android.package-archive");
                                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(install);
                            }

                        }catch (Exception e){
                            MobclickAgent.reportError(WebViewActivity.this, e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WebViewActivity.this, getString(R.string.fali_install), Toast.LENGTH_SHORT).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onFaild(Exception e) {
                MobclickAgent.reportError(WebViewActivity.this, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogView.dismiss();
                        Toast.makeText(WebViewActivity.this, getString(R.string.fali_down), Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
        }, new DownloadProgressInterceptor.DownloadProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength, boolean done) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress as a whole percentage. For example, 512 bytes read of 2048
                        // gives 0.25 × 100, shown as 25.
                        progressDialogView.setMessage("正在下载：" + (int)((((double)bytesRead) / contentLength) * 100) + "%");
                    }
                });
            }
        });
    }

    /**
     * Drives the thin progress bar and receives file-input requests from the page, in both the
     * newer array form and the older single-URI form. It then forwards them to the activity's
     * openFileChooser.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only used when the loading dialog is off. The bar is hidden at 100 and shown at any
            // other value.
            if (!showProgress) {
                pb.setProgress(newProgress);
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        // For Lollipop 5.0（API21） Devices
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            int limit = -1;

            for (String type : fileChooserParams.getAcceptTypes()) {
                Matcher matcher = UPLOAD_LIMIT_PATTERN.matcher(type);
                if (matcher.find()) {
                    String limitString = matcher.group(0);
                    try {
                        limit = Integer.parseInt(limitString);
                    } catch (Exception ignored) {
                    }
                }
            }
            // The flags are checked against all accept types joined with commas, so a marker found
            // in any one entry counts.
            String type = StringUtils.join(fileChooserParams.getAcceptTypes(), ",");

            boolean isOnlyPic = StringUtils.contains(type, "text/only-img");
            boolean isHiddenCamera = StringUtils.contains(type, "text/hidden-camera");
            boolean isShowVideo = StringUtils.contains(type, "video/");

            // Multiple selection comes from the request's mode. The limit stays -1 when no limit/N
            // was found.
            WebViewActivity.this.openFileChooser(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE, limit, isOnlyPic, isHiddenCamera, isShowVideo);
            return true;

        }

        /**
         * Older WebView entry points for file input. The capture argument is ignored and a missing
         * accept type becomes an empty string.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            this.openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            this.openFileChooser(uploadMsg, "");

        }

        /**
         * Same parsing as the array path, but always single selection, and the result goes through
         * mUploadMessage. For example, "limit/6" gives 6, though the picker caps single selection
         * by this limit rather than by 1.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            int limit = -1;

            Matcher matcher = UPLOAD_LIMIT_PATTERN.matcher(acceptType);
            if (matcher.find()) {
                String limitString = matcher.group(0);
                try {
                    limit = Integer.parseInt(limitString);
                } catch (Exception ignored) {
                }
            }

            boolean isOnlyPic = StringUtils.contains(acceptType, "text/only-img");
            boolean isHiddenCamera = StringUtils.contains(acceptType, "text/hidden-camera");
            boolean isShowVideo = StringUtils.contains(acceptType, "video/");

            WebViewActivity.this.openFileChooser(false, limit, isOnlyPic, isHiddenCamera, isShowVideo);
            mUploadMessage = uploadMsg;
        }

    }

    /**
     * Builds two parallel lists: the dialog label at index i runs the action at index i. Take
     * photo is added only when the camera is enabled and not hidden, take video only for video
     * types, and the picker is always added last. With one entry the picker opens at once; with
     * more, a single-choice dialog appears.
     */
    private void openFileChooser(final boolean multiple, final int limit, final boolean onlyPic, final boolean hiddenCamera, final boolean showVideo) {
        final List<String> infos = new ArrayList<>();
        final List<Runnable> run = new ArrayList<>();
        if (chooseShowCamera && !hiddenCamera) {
            infos.add(getString(R.string.select_take_photos));
            run.add(new Runnable() {
                @Override
                public void run() {
                    if(!EasyPermissions.hasPermissions(WebViewActivity.this, Manifest.permission.CAMERA)){
                        Toast.makeText(WebViewActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        // Without camera permission, a cancel is fed back through
                        // onActivityResult, which resolves the pending callback with null so the
                        // page is not left waiting.
                        onActivityResult(REQUEST_CODE_TAKE_PICTURE, RESULT_CANCELED, null);
                        return;
                    }
                    String storageState = Environment.getExternalStorageState();
                    //验证sdcard是否挂载成功 mounted为成功
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        //调用相机应用程序

                        final Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraSaveFile = savePhoto();
                        Uri uri = FileProvider.getUriForFile(WebViewActivity.this, getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                        //Android调用系统相机，并传URI
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Every camera app that can handle the intent is granted write access to
                        // the FileProvider URI so it can save into cameraSaveFile.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        //启动系统拍照程序
                        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                    }
                }
            });
        }

        if (showVideo) {
            infos.add(getString(R.string.select_take_video));
            run.add(new Runnable() {
                @Override
                public void run() {
                    if(!EasyPermissions.hasPermissions(WebViewActivity.this, Manifest.permission.CAMERA)){
                        Toast.makeText(WebViewActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                        onActivityResult(REQUEST_CODE_VIDO, RESULT_CANCELED, null);
                        return;
                    }
                    startVideo();
                }
            });
        }

        infos.add(getString(onlyPic ? R.string.select_select_photos : R.string.select_select));
        run.add(new Runnable() {
            @Override
            public void run() {
                showFileChooser(multiple, limit, onlyPic);
            }
        });
        // The dialog is not cancelable, so the only ways out are an item or the cancel button.
        // Cancel resolves whichever callback is pending with null.
        if (infos.size() > 1) {
            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(infos.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            run.get(which).run();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (mFilePathCallback != null) {
                                mFilePathCallback.onReceiveValue(null);
                                mFilePathCallback = null;
                            } else if (mFilePathCallbackStr != null) {
                                mFilePathCallbackStr.onReceiveValue(null);
                                mFilePathCallbackStr = null;
                            } else if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                                mUploadMessage = null;
                            }
                        }
                    })
                    .setCancelable(false).create().show();

        } else {
            run.get(0).run();
        }

    }

    /**
     * Records into a new file from saveVideo, shared through the FileProvider with write grants
     * for every matching recorder app. The result comes back under REQUEST_CODE_VIDO. If external
     * storage is not mounted, nothing is launched.
     */
    private void startVideo() {
        String storageState = Environment.getExternalStorageState();
        //验证sdcard是否挂载成功 mounted为成功
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            //调用相机应用程序
            final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoFile = saveVideo();
            Uri uri = FileProvider.getUriForFile(WebViewActivity.this, getApplicationInfo().packageName + ".fileprovider", videoFile);
            //Android调用系统相机，并传URI
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            //启动系统录像程序
            startActivityForResult(intent, REQUEST_CODE_VIDO);
        }
    }

    /**
     * Picture-only requests use the image picker with numbered selection. The cap is the page's
     * limit when it is 1 or more; otherwise DEFAULT_PIC_LIMIT for multiple and 1 for single. For
     * example, limit -1 with multiple and the default of 9 allows 9 images. All other requests
     * open the file picker activity under FILE_CODE.
     */
    private void showFileChooser(final boolean multiple, final int limit, final boolean onlyPic) {
        if (isOnlyPic || onlyPic) {
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(limit < 1 ? (multiple ? DEFAULT_PIC_LIMIT : 1) : limit)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .forResult(PIC_CODE);
        } else {
            Intent intent = new Intent(WebViewActivity.this, NFilePickerActivity.class);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false); // 不允许新建文件夹
            intent.putExtra("nononsense.intent.MODE", NFilePickerActivity.MODE_FILE); //用来设置是否是选择文件还是文件夹
            // The file picker starts in the config's file root when one is set, otherwise in the
            // external storage root.
            if(webViewConfig != null && !TextUtils.isEmpty(webViewConfig.fileRootPath)){
                intent.putExtra("nononsense.intent.START_PATH", webViewConfig.fileRootPath); // Sets start folder.
            }else{
                intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath()); // Sets start folder.
            }
            startActivityForResult(intent, FILE_CODE);
        }
    }

    /**
     * 拍照成功后，压缩图片
     */
    private void compression() {
        // The compressed output goes to a new timestamped file. The returned bitmap is only
        // recycled. The original capture is deleted, and cameraSaveFile then points at the new
        // file, so callers must call this before building the result URI.
        File temp = savePhoto();
        Bitmap bitmap = ImageUtil.getimage(cameraSaveFile.getPath(), temp.getPath());
        if (bitmap != null) {
            bitmap.recycle();
        }
        cameraSaveFile.delete();
        cameraSaveFile = temp;
    }

    /**
     * Routes every activity result. A scanner or NFC result that comes back OK has its "data"
     * string run in the page through sendJs. QR-scan results are dropped. A folder chosen for a
     * pending download sets defPath and starts the download. Results for the photo, video, picker
     * and file codes are converted into the form the pending file callback expects.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if((requestCode == REQUEST_CODE_SCANNER || requestCode == REQUEST_CODE_NFC) && resultCode == RESULT_OK){
            String result = data.getStringExtra("data");
            if(!TextUtils.isEmpty(result)){
                sendJs(webView, result);
            }
            return;
        }
        if(requestCode == REQUEST_CODE_QR_SCAN){
            return;
        }
        if(requestCode == REQUEST_CODE_PICK_PATH_DOWN && resultCode == RESULT_OK){
            if(downLoadConfig != null){
                if(data.getData() != null){
                    downLoadConfig.defPath =  DirUtils.getUriRealPath(this, data.getData());
                }
                DownLoadUtils.downloadFile(this, downLoadConfig, getProgressDialogView());
            }
            return;
        }
        // Anything that is not a successful chooser result ends here. Only RESULT_CANCELED on a
        // chooser code resolves the pending callback with null. Every other case goes to the
        // superclass.
        if (requestCode != REQUEST_CODE_TAKE_PICTURE && requestCode != FILE_CODE && requestCode != PIC_CODE && requestCode != REQUEST_CODE_VIDO|| resultCode != RESULT_OK) {
            if ((requestCode == FILE_CODE || requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == PIC_CODE || requestCode == REQUEST_CODE_VIDO) && resultCode == RESULT_CANCELED) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                } else if (mFilePathCallbackStr != null) {
                    mFilePathCallbackStr.onReceiveValue(null);
                    mFilePathCallbackStr = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // At most one callback is answered, checked in order: array, string array, then single
        // URI. The answered callback and cameraSaveFile are cleared so a later result cannot reach
        // them again.
        if (mFilePathCallback != null) {
            Uri[] results = null;
            if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile != null) {
                compression();
                Uri uri = FileProvider.getUriForFile(WebViewActivity.this, getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                results = new Uri[]{uri};
            } else if (requestCode == REQUEST_CODE_VIDO && videoFile != null) {
                Uri uri = FileProvider.getUriForFile(WebViewActivity.this, getApplicationInfo().packageName + ".fileprovider", videoFile);
                results = new Uri[]{uri};
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile == null) {
                results = null;
            } else {
                // REQUEST_CODE_PICK and PIC_CODE are both 13, so image-picker results take this
                // branch. Anything else here is a FILE_CODE result.
                if (requestCode == REQUEST_CODE_PICK) {
                    if (data != null) {
                        List<Uri> resultList = Matisse.obtainResult(data);
                        results = resultList.toArray(new Uri[resultList.size()]);
                    }
                } else {
                    // With multiple selection the file picker returns no single data URI. The
                    // chosen paths are read from the "nononsense.intent.PATHS" string list
                    // instead, and each one is parsed into a URI.
                    if (data.getData() == null) {
                        List<Uri> list = new ArrayList<>();
                        for (String entry : data.getExtras().getStringArrayList("nononsense.intent.PATHS")) {
                            list.add(Uri.parse(entry));
                        }
                        results = list.toArray(new Uri[list.size()]);
                    } else {
                        results = new Uri[]{data.getData()};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            cameraSaveFile = null;
        } else if (mFilePathCallbackStr != null) {
            String[] results = null;
            if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile != null) {
                compression();
                Uri uri = FileProvider.getUriForFile(WebViewActivity.this, getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                results = new String[]{uri.getPath()};
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile == null) {
                results = null;
            } else {
                results = new String[]{data.getData().getPath()};
            }
            mFilePathCallbackStr.onReceiveValue(results);
            mFilePathCallbackStr = null;
            cameraSaveFile = null;
        } else if (mUploadMessage != null) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile != null) {
                compression();
                mUploadMessage.onReceiveValue(FileProvider.getUriForFile(WebViewActivity.this, getApplicationInfo().packageName + ".fileprovider", cameraSaveFile));
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile == null) {
                mUploadMessage.onReceiveValue(null);
            } else {
                mUploadMessage.onReceiveValue(data.getData());
            }
            mUploadMessage = null;
            cameraSaveFile = null;
        }


    }

    /**
     * Returns a fresh path under the app's SD images folder, creating the folder if needed, but
     * does not create the file. The name is "MT" followed by the year, month, day, seconds and
     * milliseconds, then ".jpg".
     */
    public File savePhoto() {
        String path = DirUtils.getSDPath(this) + "/images";

        File JpegDir = new File(path);
        if (!JpegDir.exists()) {
            JpegDir.mkdirs();
        }
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddssSSS");
        String filename = "MT" + timeStampFormat.format(new Date()) + ".jpg";
        File outputImage = new File(JpegDir, filename);
        return outputImage;

    }

    /**
     * Back is handed to the page through JS_GOBACK and consumed. Extra screens, or a missing
     * WebView, keep the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if(isExtra){
            return super.onKeyDown(keyCode, event);
        }
        if(webView == null){
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.loadUrl(JS_GOBACK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation with the app's label and icon. Exit starts ExitActivity with CLEAR_TOP
     * and the EXIT flag, then finishes this activity. Dismissing only closes the dialog.
     */
    public void exit() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_dialog_title))
                .setMessage(String.format(getString(R.string.exit_dialog_message), getApplicationInfo().loadLabel(getPackageManager()).toString()))
                .setIcon(getApplicationInfo().icon)
                .setNegativeButton(getString(R.string.exit_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.exit_dialog_exit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(WebViewActivity.this, ExitActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        webView.getContext().startActivity(intent);
                        finish();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Between Honeycomb and KitKat the decor view's system UI visibility is changed. From KitKat
     * on, only the support action bar is hidden, if there is one.
     */
    private void hideSystemNavigationBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActionBar ac = getSupportActionBar();
            if(ac != null){
                ac.hide();
            }

        }
    }

    /**
     * Height of the default display in pixels, as reported by Display.getHeight. doThings uses it
     * for the WebView's height.
     */
    public int getNoHasVirtualKey(){
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        return screenHeight;
    }

    private int getHasVirtualKey(){
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * These two calls bracket each foreground session for the analytics library.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps the context as passed in, before the superclass wraps it. The print code reads the
     * print service from it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        this.primaryBaseActivity = newBase;
        super.attachBaseContext(newBase);
    }

    /**
     * Intercepts navigations. tel: links are swallowed without starting anything. Links with the
     * special rhmo scheme go to an external app chooser. Everything else passes through loadURL.
     */
    private class MyWebViewClient extends WebViewClient {


        /**
         * On Lollipop and later, a link whose scheme is exactly "rhmo" is sent to another app with
         * the cookies of the current history entry, or of the link itself when there is no entry,
         * plus any "office_user" value from the bridge map. Other URLs lose any literal
         * "preview:$" text before loadURL.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (url.startsWith("tel:")) {
                    return true;
                } else if (request.getUrl().getScheme().equals("rhmo")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentItem() != null && webView.copyBackForwardList().getCurrentItem().getUrl() != null) {
                        intent.putExtra("cookies", CookieManager.getInstance().getCookie(webView.copyBackForwardList().getCurrentItem().getUrl()));
                        if (AndroidJs.JS_MAP.get("office_user") != null) {
                            intent.putExtra("office_user", AndroidJs.JS_MAP.get("office_user"));
                        }
                    } else {
                        intent.putExtra("cookies", CookieManager.getInstance().getCookie(request.getUrl().toString()));
                        if (AndroidJs.JS_MAP.get("office_user") != null) {
                            intent.putExtra("office_user", AndroidJs.JS_MAP.get("office_user"));
                        }
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    return true;
                }
                // The dollar sign is escaped in the regex, so the literal text "preview:$" is
                // removed wherever it appears.
                url = url.replaceAll("preview:\\$", "");

                return loadURL(url);
            } else {
                return false;
            }
        }


        /**
         * Same routing for the string form, with two differences: the "preview:$" text is removed
         * before the checks, and the rhmo test is a prefix match, not a scheme comparison.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            url = url.replaceAll("preview:\\$", "");
            if (url.startsWith("tel:")) {
                return true;
            } else if (url.startsWith("rhmo")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentItem() != null && webView.copyBackForwardList().getCurrentItem().getUrl() != null) {
                    intent.putExtra("cookies", CookieManager.getInstance().getCookie(webView.copyBackForwardList().getCurrentItem().getUrl()));
                    if (AndroidJs.JS_MAP.get("office_user") != null) {
                        intent.putExtra("office_user", AndroidJs.JS_MAP.get("office_user"));
                    }
                } else {
                    intent.putExtra("cookies", CookieManager.getInstance().getCookie(url));
                    if (AndroidJs.JS_MAP.get("office_user") != null) {
                        intent.putExtra("office_user", AndroidJs.JS_MAP.get("office_user"));
                    }
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(intent, "请选择浏览器"));
                return true;
            } else {
                return loadURL(url);
            }
        }

        /**
         * Shows the shared loading dialog at each page start, but only in showProgress mode.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            if (progressDialogView != null && showProgress) {
                progressDialogView.setMessage(getString(R.string.webview_loading));
                progressDialogView.show();
            }
        }

        /**
         * Closes the loading dialog if it is showing, then injects the orientation script so each
         * page's meta tag can lock the screen.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialogView != null && progressDialogView.isShowing() && showProgress) {
                progressDialogView.dismiss();
            }
            sendJs(webView, JS_SCREEN_ORIENTATION);
        }
    }

    /**
     * Empty hook called in doThings just before the first load or restore, with the settings and
     * bridges already applied.
     */
    protected void setWebViewConfig(WebView webView){

    }

    /**
     * Like savePhoto, but the file goes in the video folder with an "VD" prefix and ".mp4"
     * extension.
     */
    public File saveVideo() {
        String path = DirUtils.getSDPath( this) + "/video";

        File JpegDir = new File(path);
        if (!JpegDir.exists()) {
            JpegDir.mkdirs();
        }
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddssSSS");
        String filename = "VD" + timeStampFormat.format(new Date()) + ".mp4";
        File outputImage = new File(JpegDir, filename);
        return outputImage;
    }

    public WebViewConfig getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * Prints the given WebView through the print service with default attributes. The job name is
     * the app name followed by " Print Test". Any exception is shown as a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void print(WebView webView){
        try {
            PrintManager printManager = (PrintManager) primaryBaseActivity
                    .getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();
            printManager.print(getString(R.string.app_name) + " Print Test",
                    printDocumentAdapter,
                    new PrintAttributes.Builder().build());
        }catch (Exception e){
            Toast.makeText(this, "打印失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the print on the UI thread, since WebView calls belong there. Before Lollipop nothing
     * happens.
     */
    public void print(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    print(webView);
                }
            });

        }
    }

    /**
     * Downloads the file at url into DIR_DOWNLOAD, then prints it through PrintPdfAdapter on the
     * UI thread. A failed download is silently ignored, and no progress listener is passed.
     */
    public void printPdf(final String url){
        runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                DownLoadUtils.down(url, DirConfig.DIR_DOWNLOAD, WebViewActivity.this, new DownLoadUtils.DownLoadListener() {
                    @Override
                    public void onSucess(final File file) {
                        WebViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrintPdfAdapter printPdfAdapter;
                                try{
                                    PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                                    printPdfAdapter = new PrintPdfAdapter(file);
                                    printManager.print(getString(R.string.app_name) + " Print PDF", printPdfAdapter, new PrintAttributes.Builder().build());
                                }catch (Exception e){
                                    Toast.makeText(WebViewActivity.this, "打印失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFaild(Exception e) {

                    }
                }, null);

            }
        });



    }

    /**
     * Wraps the script as "javascript:" + js + ";". For example, "f()" becomes "javascript:f();".
     * The string is copied out before the shared builder is emptied. It is then run on the
     * WebView's thread: by evaluateJavascript, with a callback that ignores the return value, from
     * KitKat on, and by loadUrl before that.
     */
    public void sendJs(WebView webView, String js){
        stringBuilder.append("javascript:");
        stringBuilder.append(js);
        stringBuilder.append(";");
        final String callback = stringBuilder.toString();
        webView.post(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                    webView.evaluateJavascript(callback, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }else{
                    webView.loadUrl(callback);
                }
            }
        });
        stringBuilder.delete(0, stringBuilder.length());
    }

    /**
     * Listeners run before super.onDestroy, while the activity and its WebView still exist.
     */
    @Override
    protected void onDestroy() {
        for(ActivityDestroyListener ac : activityDestroyListeners){
            ac.onDestroy();
        }
        super.onDestroy();
    }

    public void addOnDestroyListener(ActivityDestroyListener listener){
        activityDestroyListeners.add(listener);
    }

    public void removeOnDestroyListener(ActivityDestroyListener listener){
        activityDestroyListeners.remove(listener);
    }

    /**
     * Empties the whole listener list. The argument is not used.
     */
    public void clearOnDestroyListener(ActivityDestroyListener listener){
        activityDestroyListeners.clear();
    }

    public WebView getWebView() {
        return webView;
    }

    public ProgressDialogView getProgressDialogView(){
        return progressDialogView;
    }

}
