/*
 * Hosts a WebView inside a Fragment, configured from a serialized WebViewConfig, and bridges the
 * page to native features such as file upload, camera and video capture, downloads and back
 * navigation. onCreate picks up the config, and onCreateView inflates the layout once and calls
 * doThings. doThings applies WebSettings, installs MyWebViewClient and ChromeClient, registers the
 * "androidjs" bridge and starts the first load. MyWebViewClient routes each navigation and, after
 * every finished page, reports through backCall whether going back is allowed. ChromeClient turns
 * page file-input requests into a chooser; the chosen files come back through onActivityResult to
 * whichever pending upload callback is set, which is then cleared.
 */
package dorsaza.com.webview.library.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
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
import dorsaza.com.webview.library.js.AndroidFragmentJs;
import dorsaza.com.webview.library.js.AndroidJs;
import dorsaza.com.webview.library.js.entity.DownLoadConfig;
import dorsaza.com.webview.library.pojo.WebViewConfig;
import dorsaza.com.webview.library.utils.DirConfig;
import dorsaza.com.webview.library.utils.DirUtils;
import dorsaza.com.webview.library.utils.DownLoadUtils;
import dorsaza.com.webview.library.utils.ImageUtil;
import dorsaza.com.webview.library.view.ProgressDialogView;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewFragment extends Fragment {

    /**
     * Request codes that onActivityResult dispatches on. PIC_CODE and REQUEST_CODE_PICK share the
     * value 13, so a result with code 13 is handled as the image picker's.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 12;
    public static final int REQUEST_CODE_SCANNER = 137;
    public static final int REQUEST_CODE_NFC = 257;
    private static final int REQUEST_CODE = 1;
    private static final int FILE_CODE = 11;
    private static final int PIC_CODE = 13;
    public static final int REQUEST_CODE_PICK = 13;
    public static final int REQUEST_CODE_VIDO = 14;
    public static final int REQUEST_CODE_QR_SCAN = 136;
    public static final int REQUEST_CODE_PICK_PATH_DOWN = 135;
    @NonNull
    private static final String JS_GOBACK = "javascript:if(typeof(goBack)==\"function\"){goBack();}else{androidjs.androidGoBack();}";
    private final static String JS_ShowTypewriting = "ShowTypewriting()";
    private final static String JS_HideTypewriting = "HideTypewriting()";
    /**
     * Sent through sendJs after every finished page. It reads the content of a screen-orientation
     * meta tag and calls the matching bridge method for 'portrait' or 'landscape'. Any other
     * value, or no such tag, leaves the orientation unchanged.
     */
    private static final String JS_SCREEN_ORIENTATION = "if(document.querySelector('meta[name=\"screen-orientation\"]') !== null){var soc = document.querySelector('meta[name=\"screen-orientation\"]').getAttribute('content');if(soc === 'portrait'){androidjs.setScreenOrientationPortrait();}else if(soc === 'landscape'){androidjs.setScreenOrientationLandscape();}}";

    /**
     * Main page address, copied from the config in doThings. When an initUrl is configured, this
     * address is loaded only after the initUrl page finishes.
     */
    private String url;

    /**
     * Returns the flag most recently passed to backCall, which onPageFinished sets after each page
     * load.
     */
    public boolean isCanBack() {
        return canBack;
    }

    private boolean canBack;


    /**
     * Receives the result of backCall, so the host can enable or disable its own back handling for
     * the current page.
     */
    public interface OnBackListener {

        /**
         * 能够返回
         */
        void onCanBack();

        /**
         * 不能返回
         */
        void onNotBack();
    }

    private OnBackListener onBackListener;


    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * Stores the flag read by isCanBack before notifying the listener. With no listener set, only
     * the flag changes.
     */
    public void backCall(boolean canBack) {
        this.canBack = canBack;
        if (onBackListener != null) {
            if (canBack) {
                onBackListener.onCanBack();
            } else {
                onBackListener.onNotBack();
            }
        }

    }

    /**
     * Cached so the layout is inflated and doThings runs once per fragment instance, even if
     * onCreateView is called again. This lets the WebView keep its loaded page.
     */
    private View rootView;

    private LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds and configures the view. Later calls return the same view, so
        // WebSettings and the JS bridge are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_main, null);
            doThings();
        }
        // A View can have only one parent. A cached view still attached to its old container must
        // be detached first, or adding it to the new container throws IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 触发回到上一个页面
     */
    public void onBack() {
        // Delegates the back decision to the page script in JS_GOBACK instead of calling
        // webView.goBack directly.
        webView.loadUrl(JS_GOBACK);
    }

    /**
     * 从哪个Activity 跳转过来的，或者是从哪个Fragment跳转过来的
     */
    private Context primaryBaseActivity;
    private WebViewConfig webViewConfig;
    /**
     * Kept because doThings runs later, from onCreateView, and needs it to choose between a fresh
     * load and restoreState.
     */
    private Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        System.out.println("url==" + url);
        Resources resources = getResources();
        Configuration configuration = new Configuration();
        //设置字体为系统默认设置大小，关键在这，不随系统字体缩放而缩放
        configuration.setToDefaults();
        // Applies the reset configuration to this fragment's Resources object before any view is
        // inflated, so the inflated layout uses the default metrics.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // On first creation the config comes from the "config" argument, so getArguments() must be
        // non-null then. After recreation it comes from the saved Bundle. A null result leaves the
        // field null, and doThings then keeps its defaults.
        WebViewConfig webViewConfig = null;
        if (savedInstanceState == null) {
            webViewConfig = (WebViewConfig) getArguments().getSerializable("config");
        } else {
            webViewConfig = (WebViewConfig) savedInstanceState.getSerializable("config");
        }
        if (webViewConfig != null) {
            this.webViewConfig = webViewConfig;
        }
    }

    private boolean isExtra;
    private boolean isZoom;

    /**
     * Empty hook that subclasses can override. It runs after the clients and bridge are installed
     * and before the first URL is loaded, so changes made here apply to that first load.
     */
    protected void setWebViewConfig(WebView webView) {

    }

    /**
     * Builds the whole screen once: it copies config values into fields, creates the loading
     * dialog, configures the WebView, and starts the first load or restores the saved state. It
     * needs rootView to be inflated already.
     */
    @SuppressLint("JavascriptInterface")
    protected void doThings() {
        DirConfig.initDirConfig(getContext());
        if (webViewConfig != null) {
            url = webViewConfig.url;
            showProgress = webViewConfig.showProgress;
            hideSystemBar = webViewConfig.hideSystemBar;
            isExtra = webViewConfig.isExtra;
            isZoom = webViewConfig.isZoom;
            chooseShowCamera = webViewConfig.chooseShowCamera;
            isOnlyPic = webViewConfig.isOnlyPic;
            // DEFAULT_PIC_LIMIT is static, so the value from the most recently configured fragment
            // applies to every instance.
            DEFAULT_PIC_LIMIT = webViewConfig.choosePicLimit;
        }
        progressDialogView = new ProgressDialogView(getContext(), getString(R.string.webview_loading));
        pb = rootView.findViewById(R.id.pb);
        pb.setMax(100);
        // showProgress true hides the bar and uses the dialog shown in onPageStarted. When false,
        // the bar is driven by ChromeClient.onProgressChanged. With no config, showProgress stays
        // false, so the bar is used.
        if (showProgress) {
            pb.setVisibility(View.GONE);
        }
        webView = rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        // Uses the configured cache mode, or LOAD_DEFAULT when there is no config.
        settings.setCacheMode(webViewConfig == null ? WebSettings.LOAD_DEFAULT : webViewConfig.cacheMode);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Fixes page text at 100% so the system font-size setting does not enlarge web text,
        // matching the font reset in onCreate.
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        settings.setAllowFileAccess(true);

        // 是否启用内置缩放控件
        webView.getSettings().setBuiltInZoomControls(isZoom);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // 移除系统默认注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        // The name "androidjs" must match the object that JS_GOBACK and JS_SCREEN_ORIENTATION
        // call. The bridge gets this fragment and the dialog so it can call back into them.
        webView.addJavascriptInterface(new AndroidFragmentJs(getContext(), webView, progressDialogView, this), "androidjs");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is a static setting, so it applies to every WebView
            // in the process, not only this one.
            webView.setWebContentsDebuggingEnabled(true);
        }
        // Only the URL is passed on to DownLoadUtils. The user agent, content disposition, MIME
        // type and length are not used.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                DownLoadConfig downLoadConfig = new DownLoadConfig();
                downLoadConfig.url = url;
                DownLoadUtils.downloadFile(getActivity(), downLoadConfig, progressDialogView);
            }
        });
        setWebViewConfig(webView);
        // On a fresh start with an initUrl, that page loads first with the WebView hidden.
        // onPageFinished then seeds localStorage, loads url and shows the view. Without an
        // initUrl, url loads directly. After recreation the saved history is restored and the
        // current page is reloaded.
        if (savedInstanceState == null) {
            if (webViewConfig != null && !TextUtils.isEmpty(webViewConfig.initUrl)) {
                webView.setVisibility(View.INVISIBLE);
                webView.loadUrl(webViewConfig.initUrl);
            } else {
                webView.loadUrl(url);
            }
        } else {
            webView.restoreState(savedInstanceState);
            webView.reload();
        }
        if (webViewConfig != null) {
            // Stored in a static field, so it is shared across instances and holds the value from
            // the most recently configured fragment.
            defaultRootFilePath = webViewConfig.fileRootPath;
        }
    }


    /**
     * Routes a URL by its file extension. Images, as classified by FileTypeUtils after
     * lowercasing, open in ShowImageActivity; an extension equal to "txt" is downloaded;
     * everything else loads in this WebView. Example: ".../a/notes.txt" gives "txt" and is
     * downloaded. ".../NOTES.TXT" gives "TXT", which fails the case-sensitive "txt" test and loads
     * in the WebView unless it counts as an image. The method always returns true, so the WebView
     * never performs the navigation on its own.
     */
    private boolean loadURL(String url) {
        String fileType = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(fileType)) {
            if (FileTypeUtils.getFileType(fileType.toLowerCase()) == FileTypeUtils.FileType.IMAGE) {
                Intent intent = new Intent(getContext(), ShowImageActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            } else if (TextUtils.equals("txt", fileType)) {
                DownLoadConfig downLoadConfig = new DownLoadConfig();
                downLoadConfig.url = url;
                DownLoadUtils.downloadFile(getActivity(), downLoadConfig, progressDialogView);
                return true;
            }
        }
        webView.loadUrl(url);
        return true;
    }


    private class MyWebViewClient extends WebViewClient {

        /**
         * Used on API 21 and later; on older versions this overload returns false. tel: links are
         * consumed with no action. The rhmo scheme is handed to other apps. Other URLs have the
         * "preview:$" marker stripped and go to loadURL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (url.startsWith("tel:")) {
                    return true;
                }
                if (request.getUrl().getScheme().equals("rhmo")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    // The cookies forwarded to the other app are those for the page currently in
                    // history. The requested URL's cookies are used only when the history has no
                    // current item or URL. The office_user value from AndroidJs.JS_MAP is added
                    // when present.
                    if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentItem() != null
                            && webView.copyBackForwardList().getCurrentItem().getUrl() != null) {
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
                    // The chooser lets the user pick which app opens the rhmo link. Returning true
                    // keeps the WebView from trying to load it.
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    return true;
                }
                url = url.replaceAll("preview:\\$", "");
                return loadURL(url);
            }
            return false;
        }

        /**
         * Older-API path with the same routing. Here rhmo is a prefix test on the whole URL rather
         * than a scheme comparison, and the cookie fallback uses the stripped URL.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            url = url.replaceAll("preview:\\$", "");
            if (url.startsWith("tel:")) {
                return true;
            }
            if (url.startsWith("rhmo")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentItem() != null
                        && webView.copyBackForwardList().getCurrentItem().getUrl() != null) {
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
            }
            return loadURL(url);
        }

        /**
         * The dialog is shown only when showProgress is true; otherwise ChromeClient's progress
         * bar reports loading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressDialogView != null) {
                if (showProgress) {
                    progressDialogView.setMessage(getString(R.string.webview_loading));
                    progressDialogView.show();
                }
            }
        }

        /**
         * After each page it closes the dialog, applies any orientation meta tag, runs the
         * one-time initial setup, and recomputes the back state.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialogView != null && progressDialogView.isShowing()) {
                if (showProgress) progressDialogView.dismiss();
            }

            sendJs(webView, WebViewFragment.JS_SCREEN_ORIENTATION);
            // Runs once per fragment instance, on the first finished page. The localStorage
            // entries are written into that page, which is the initUrl page when one is
            // configured. Then url is loaded and the hidden WebView is shown. This block reads
            // webViewConfig directly.
            if (!isInit) {
                if (webViewConfig.initLocalValue != null && webViewConfig.initLocalValue.size() > 0) {
                    for (String key : webViewConfig.initLocalValue.keySet()) {
                        view.loadUrl("javascript:localStorage.setItem('" + key + "','" + webViewConfig.initLocalValue.get(key) + "');");
                    }
                }
                webView.loadUrl(WebViewFragment.this.url);
                isInit = true;
                if (webView.getVisibility() == View.INVISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            Uri uri = Uri.parse(url);
            String pathSegments = uri.getLastPathSegment();
            if (webViewConfig != null && StringUtils.isNotBlank(webViewConfig.indexUrl) && (StringUtils.contains(uri.getPath().toLowerCase(), Uri.parse(webViewConfig.indexUrl).getPath().toLowerCase()))) {
                backCall(false);
            } else if (pathSegments != null && ((webViewConfig == null || StringUtils.isBlank(webViewConfig.indexUrl)) && pathSegments.toLowerCase().startsWith("index") ||
                    pathSegments.toLowerCase().startsWith("login"))) {
                backCall(false);
            } else if (!webView.canGoBack()) {
                backCall(false);
            } else {
                backCall(true);
            }
        }

    }

    /**
     * Pending upload callbacks. onActivityResult and the Cancel button answer the first non-null
     * one, in the order Uri[], String[], then Uri, and clear it so each request is answered once.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<String[]> mFilePathCallbackStr;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Capture target for the camera. compression() replaces it with the compressed copy, and it is
     * reset to null after the result is delivered.
     */
    private File cameraSaveFile = null;// 保存相机拍照的文件

    private boolean hideSystemBar;
    private boolean showProgress;
    private WebView webView;//主要的view
    private Button back;
    private Button addPhoto;
    private Button addFile;
    private ProgressBar pb;
    private String mCameraFilePath = null;
    private String dateStr;

    //==============================以下为混合开发部分========================
    private Handler handler = new Handler();
    private boolean isOnlyPic = false;//文件上传是否只支持图片
    private boolean chooseShowCamera;//文件上传是否显示拍照功能
    private ProgressDialogView progressDialogView;
    /**
     * Capture target for video, read when a REQUEST_CODE_VIDO result arrives. It is not reset
     * after delivery.
     */
    private File videoFile;


    public class ChromeClient extends WebChromeClient {


        /**
         * The bar is updated only when showProgress is false. It hides at exactly 100 and is
         * visible at any lower value.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            //-- 兼容拍照上传文件
            if (mFilePathCallback != null) {
                // A new request replaces the old one, so the earlier callback is answered with
                // null first rather than being left waiting.
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            // -1 means no limit from the page. The regex takes the digits after "limit/", so an
            // accept entry "limit/3" yields 3. If several entries match, the last one wins. An
            // unparsable number leaves the previous value.
            int uploadLimit = -1;
            for (String acceptType : fileChooserParams.getAcceptTypes()) {
                Matcher matcher = UPLOAD_LIMIT_PATTERN.matcher(acceptType);
                if (matcher.find()) {
                    String numberStr = matcher.group(0);
                    try {
                        uploadLimit = Integer.parseInt(numberStr);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Accept-type markers switch features. "text/only-img" restricts selection to images,
            // "text/hidden-camera" drops the camera option, and any "video/" type adds the
            // video-capture option.
            String acceptTypes = StringUtils.join(fileChooserParams.getAcceptTypes(), ",");
            boolean onlyPic = StringUtils.contains(acceptTypes, "text/only-img");
            boolean hiddenCamera = StringUtils.contains(acceptTypes, "text/hidden-camera");
            boolean showVideo = StringUtils.contains(acceptTypes, "video/");
            WebViewFragment.this.openFileChooser(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE, uploadLimit, onlyPic, hiddenCamera, showVideo);
            // Returning true takes ownership of the callback. It must later be answered through
            // onActivityResult or the Cancel button.
            return true;
        }

        /**
         * Single-file path for older WebViews. It parses the same limit and markers from one
         * accept string and always requests single selection. The callback is stored after the
         * chooser starts, and the answer arrives in onActivityResult.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            int uploadLimit = -1;
            Matcher matcher = UPLOAD_LIMIT_PATTERN.matcher(acceptType);
            if (matcher.find()) {
                String numberStr = matcher.group(0);
                try {
                    uploadLimit = Integer.parseInt(numberStr);
                } catch (Exception ignored) {
                }
            }
            boolean onlyPic = StringUtils.contains(acceptType, "text/only-img");
            boolean hiddenCamera = StringUtils.contains(acceptType, "text/hidden-camera");
            boolean showVideo = StringUtils.contains(acceptType, "video/");
            WebViewFragment.this.openFileChooser(false, uploadLimit, onlyPic, hiddenCamera, showVideo);
            mUploadMessage = uploadMsg;
        }

        /**
         * Delegates with an empty accept type, so there is no limit and no markers apply.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The capture argument is ignored; only the accept type is used.
            openFileChooser(uploadMsg, acceptType);
        }
    }

    /**
     * The lookbehind keeps "limit/" out of the match, so group(0) is just the number.
     */
    private static final Pattern UPLOAD_LIMIT_PATTERN = Pattern.compile("(?<=limit\\/)\\d+");
    /**
     * Selection cap for multi-select image picking when the page sets no limit. doThings
     * overwrites it from the config.
     */
    private static int DEFAULT_PIC_LIMIT = 9;

    /**
     * Builds parallel lists of labels and actions that share indexes: camera if configured and not
     * hidden, video if requested, and always the file or image picker last. With one option the
     * action runs at once. Otherwise a non-cancelable dialog shows, and its Cancel answers the
     * pending callback with null.
     */
    private void openFileChooser(final boolean multiple, final int limit, final boolean onlyPic, boolean hiddenCamera, boolean showVideo) {

        final List<String> stringList = new ArrayList<>();
        final List<Runnable> runnableList = new ArrayList<>();
        if (chooseShowCamera && !hiddenCamera) {
            stringList.add(getString(R.string.select_take_photos));
            runnableList.add(new Runnable() {
                @Override
                public void run() {
                    // Without camera permission, a cancelled result is fed to onActivityResult so
                    // the page's pending callback receives null.
                    if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
                        Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                        onActivityResult(REQUEST_CODE_TAKE_PICTURE, Activity.RESULT_CANCELED, null);
                        return;
                    }
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The file is handed out through FileProvider with the authority
                        // packageName + ".fileprovider". Write access is granted to every activity
                        // that can handle the capture intent, so whichever camera app runs can
                        // write to it.
                        cameraSaveFile = savePhoto();
                        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        for (ResolveInfo resolveInfo : getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            // 需要授权文件路径才能访问
                            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                    }
                }
            });
        }
        if (showVideo) {
            stringList.add(getString(R.string.select_take_video));
            runnableList.add(new Runnable() {
                @Override
                public void run() {
                    if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
                        Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                        onActivityResult(REQUEST_CODE_VIDO, Activity.RESULT_CANCELED, null);
                        return;
                    }
                    startVideo();
                }
            });
        }

        // The picker entry is labeled for photos only when the page asked for images only.
        stringList.add(getString(onlyPic ? R.string.select_select_photos : R.string.select_select));
        runnableList.add(new Runnable() {
            @Override
            public void run() {
                showFileChooser(multiple, limit, onlyPic);
            }
        });

        if (stringList.size() > 1) {
            // No item is preselected (-1). The clicked index selects the action at the same
            // position in runnableList.
            new AlertDialog.Builder(getContext()).setSingleChoiceItems(stringList.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    runnableList.get(which).run();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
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
            }).setCancelable(false).create().show();
        } else {
            runnableList.get(0).run();
        }

    }

    /**
     * Creates a fresh video file under the app directory, grants write access to every capture
     * handler, and waits for REQUEST_CODE_VIDO.
     */
    private void startVideo() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoFile = saveVideo();
            Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", videoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            for (ResolveInfo resolveInfo : getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = resolveInfo.activityInfo.packageName;
                // 需要授权文件路径才能访问
                getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, REQUEST_CODE_VIDO);
        }
    }


    /**
     * Image-only mode, from the config or the page, uses Matisse. Its cap is the page limit when
     * it is at least 1; otherwise it is DEFAULT_PIC_LIMIT for multiple selection or 1 for single.
     * For example, limit -1 with multiple gives 9 by default, and limit 3 gives 3 even in single
     * mode. Other requests open NFilePickerActivity at the configured root, or at external
     * storage.
     */
    private void showFileChooser(boolean multiple, int limit, boolean onlyPic) {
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
            Intent i = new Intent(getContext(),
                    NFilePickerActivity.class);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            i.putExtra("nononsense.intent.MODE", NFilePickerActivity.MODE_FILE);
            if (webViewConfig == null || TextUtils.isEmpty(webViewConfig.fileRootPath)) {
                i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                i.putExtra("nononsense.intent.START_PATH", webViewConfig.fileRootPath);
            }

            startActivityForResult(i, FILE_CODE);
        }

    }

    /**
     * Becomes true after onPageFinished runs the one-time setup.
     */
    private boolean isInit;

    /**
     * Writes a compressed copy of the captured photo to a new file from savePhoto. The returned
     * bitmap is recycled because only the saved file is used. The original is then deleted, and
     * cameraSaveFile now points at the copy.
     */
    private void compression() {
        File saveFile = savePhoto();
        Bitmap bmp = ImageUtil.getimage(cameraSaveFile.getPath(), saveFile.getPath());
        if (bmp != null) {
            bmp.recycle();
        }
        cameraSaveFile.delete();
        cameraSaveFile = saveFile;
    }

    private static String createDate;

    /**
     * Scanner and NFC results run their "data" extra as script. QR results are ignored. A
     * directory-pick result sets the download's target path before downloading. Upload results go
     * to the pending callback. Any other combination is passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == REQUEST_CODE_SCANNER || requestCode == REQUEST_CODE_NFC) && resultCode == Activity.RESULT_OK) {
            String str = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(str)) {
                sendJs(webView, str);
            }
        } else if (requestCode == REQUEST_CODE_QR_SCAN) {
            // 此处不做处理
        } else if (requestCode == REQUEST_CODE_PICK_PATH_DOWN && resultCode == Activity.RESULT_OK) {
            // downLoadConfig must be set before the directory picker returns; if it is null, the
            // result is dropped.
            if (downLoadConfig != null) {
                if (intent.getData() != null) {
                    downLoadConfig.defPath = DirUtils.getUriRealPath(getContext(), intent.getData());
                }
                DownLoadUtils.downloadFile(getActivity(), downLoadConfig, getProgressDialogView());
            }
        } else if ((requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == FILE_CODE || requestCode == PIC_CODE || requestCode == REQUEST_CODE_VIDO)
                && resultCode == Activity.RESULT_OK) {
            // Uri[] path: a camera result is compressed and shared through FileProvider, and a
            // video result is shared the same way. For a file-picker result without getData, the
            // "nononsense.intent.PATHS" list is used. Matisse results come from obtainResult. A
            // camera result with no file gives null.
            if (mFilePathCallback != null) {
                Uri[] results = null;
                if ((requestCode == REQUEST_CODE_TAKE_PICTURE) && cameraSaveFile != null) {
                    compression();
                    Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                    results = new Uri[]{uri};
                } else if ((requestCode == REQUEST_CODE_VIDO && videoFile != null)) {
                    Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", videoFile);
                    results = new Uri[]{uri};
                } else if (requestCode != REQUEST_CODE_TAKE_PICTURE || cameraSaveFile != null) {
                    if (requestCode != PIC_CODE) {
                        if (intent.getData() == null) {
                            ArrayList<Uri> list = new ArrayList<>();
                            for (String path : intent.getExtras().getStringArrayList("nononsense.intent.PATHS")) {
                                list.add(Uri.parse(path));
                            }
                            results = list.toArray(new Uri[list.size()]);
                        } else {
                            results = new Uri[]{intent.getData()};
                        }
                    } else {
                        if (intent != null) {
                            List<Uri> list = Matisse.obtainResult(intent);
                            results = list.toArray(new Uri[list.size()]);
                        }
                    }
                }
                // The callback is cleared after one answer, and the camera file reference is reset
                // for the next request.
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
                cameraSaveFile = null;
            } else if (mFilePathCallbackStr != null) {
                String[] results;
                if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile != null) {
                    compression();
                    Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                    results = new String[]{uri.getPath()};
                } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile == null) {
                    results = null;
                } else {
                    results = new String[]{intent.getData().getPath()};
                }
                mFilePathCallbackStr.onReceiveValue(results);
                mFilePathCallbackStr = null;
                cameraSaveFile = null;
            } else if (mUploadMessage != null) {
                if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile != null) {
                    compression();
                    Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationInfo().packageName + ".fileprovider", cameraSaveFile);
                    mUploadMessage.onReceiveValue(uri);
                } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && cameraSaveFile == null) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    mUploadMessage.onReceiveValue(intent.getData());
                }
                mUploadMessage = null;
                cameraSaveFile = null;
            }
        } else if ((requestCode == FILE_CODE || requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == PIC_CODE || requestCode == REQUEST_CODE_VIDO)
                && resultCode == Activity.RESULT_CANCELED) {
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
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Static, so it holds the root path from the most recently configured fragment across
     * instances.
     */
    public static String defaultRootFilePath;

    /**
     * Returns a File under DirUtils.getSDPath + "/images" without creating the file itself, only
     * its directory. The name is "MT" plus a timestamp with year, month, day, seconds and
     * milliseconds but no hour or minute, then ".jpg".
     */
    public File savePhoto() {
        String path = DirUtils.getSDPath(getContext()) + "/images";
        File imgFilePath = new File(path);
        if (!imgFilePath.exists()) {
            imgFilePath.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMddssSSS").format(new Date());
        String imgName = "MT" + time + ".jpg";
        return new File(imgFilePath, imgName);
    }

    /**
     * Shared by every instance. sendJs snapshots it into a local string before posting, then
     * empties it, so the posted runnable does not depend on the builder.
     */
    private static final StringBuilder stringBuilder = new StringBuilder();

    /**
     * Wraps the script as "javascript:" + js + ";", so "foo()" becomes "javascript:foo();". It is
     * posted to the WebView's thread and run with evaluateJavascript on KitKat and later, with the
     * result ignored, or through loadUrl on older versions.
     */
    public void sendJs(WebView webView, String js) {

        stringBuilder.append("javascript:");
        stringBuilder.append(js);
        stringBuilder.append(";");
        final String callBackStr = stringBuilder.toString();
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(callBackStr, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    webView.loadUrl(callBackStr);
                }
            }
        });

        stringBuilder.delete(0, stringBuilder.length());
    }

    public WebView getWebView() {
        return webView;
    }

    public ProgressDialogView getProgressDialogView() {
        return progressDialogView;
    }

    /**
     * Same scheme as savePhoto, but under "/video" with the prefix "VD" and the extension ".mp4".
     */
    public File saveVideo() {
        String path = DirUtils.getSDPath(getContext()) + "/video";
        File imgFilePath = new File(path);
        if (!imgFilePath.exists()) {
            imgFilePath.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMddssSSS").format(new Date());
        String imgName = "VD" + time + ".mp4";
        return new File(imgFilePath, imgName);
    }

    /**
     * Download settings awaiting a directory pick. The REQUEST_CODE_PICK_PATH_DOWN result fills in
     * defPath from the chosen folder and then starts the download.
     */
    public DownLoadConfig downLoadConfig;

    public WebViewConfig getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * 界面销毁监听
     */
    public interface ActivityDestroyListener {
        void onDestroy();
    }

    /**
     * Holds WebViewActivity's listener type, not the ActivityDestroyListener interface declared
     * just above.
     */
    private List<WebViewActivity.ActivityDestroyListener> activityDestroyListeners = new ArrayList<WebViewActivity.ActivityDestroyListener>();

    private boolean isPrint = false;


}
