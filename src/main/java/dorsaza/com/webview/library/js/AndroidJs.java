/*
 * Exposes native Android features to JavaScript running in the WebView. The methods marked
 * @JavascriptInterface run on a WebView background thread, so the ones that touch views, dialogs
 * or the WebView move that work to the UI thread with runOnUiThread or webView.post. Many results
 * come back as return values, often Gson JSON of a ResultEntity with success, data and errMessage.
 * Location updates arrive later: the code builds a "javascript:" string from a snippet the page
 * supplies and evaluates it in the page. Each location registration is kept in a map under a
 * random UUID, which the page gets back and later passes to the matching remove method, or drops
 * in bulk with the stop methods. The static JS_MAP, the "web_data" SharedPreferences file and the
 * per-instance firstOpen flag carry state between calls.
 */
package dorsaza.com.webview.library.js;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.google.gson.Gson;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dorsaza.com.webview.library.R;
import dorsaza.com.webview.library.activity.ExitActivity;
import dorsaza.com.webview.library.activity.TabActivity;
import dorsaza.com.webview.library.activity.WebViewActivity;
import dorsaza.com.webview.library.filepicker.NFilePickerActivity;
import dorsaza.com.webview.library.js.entity.AppInfo;
import dorsaza.com.webview.library.js.entity.DownLoadConfig;
import dorsaza.com.webview.library.js.entity.GsonPackageInfo;
import dorsaza.com.webview.library.js.entity.LoctionEntity;
import com.dorsaza.scanner.js.entity.ResultEntity;
import dorsaza.com.webview.library.pojo.NviVo;
import dorsaza.com.webview.library.pojo.WebViewConfig;
import dorsaza.com.webview.library.utils.ApkUtils;
import dorsaza.com.webview.library.utils.ClearData;
import dorsaza.com.webview.library.utils.DirConfig;
import dorsaza.com.webview.library.utils.DownLoadUtils;
import dorsaza.com.webview.library.utils.MapToast;
import dorsaza.com.webview.library.view.ProgressDialogView;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the activity, WebView and optional progress dialog given to the constructor; every bridge
 * method reaches the platform through these references.
 */
public class AndroidJs {
    private WebView webView;
    private ProgressDialogView progressDialogView;
    private WebViewActivity activity;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * TencentLocationListener objects registered by startLocation and startLocationInfo, keyed by
     * the UUID each call returns; reMoveLocation and stopLocation find listeners here to
     * unregister them, so a listener not in this map can no longer be stopped through the bridge.
     */
    private Map<String, TencentLocationListener> listenerMap = new HashMap<>();
    /**
     * Platform LocationListeners from startGPSLocation, keyed by UUID. A single listener may be
     * registered with both the network and GPS providers, and one removeUpdates call on it drops
     * both.
     */
    private Map<String, LocationListener> gpsListenerMap = new HashMap<>();
    private Map<String, String> localJsMap = new HashMap<>();
    private static final String VERSION_CODE = "0.1";
    public static final String OFFICE_USER = "office_user";
    /**
     * Static, so a value written by mapPut is visible to mapGet from any AndroidJs instance in the
     * same process; everything here is lost when the process ends, for example through System.exit
     * in showExitDialog.
     */
    public static final Map<String, String> JS_MAP = new HashMap<>();


    /**
     * progressDialogView may be null; showProgress and dissMissProgress check for that and do
     * nothing. Contacts.initialize runs here so that the Contacts.getQuery() calls in getContacts
     * and queryContacts have a context.
     */
    public AndroidJs(WebViewActivity activity, WebView webView, ProgressDialogView progressDialogView) {
        this.activity = activity;
        this.webView = webView;
        this.progressDialogView = progressDialogView;
        Contacts.initialize(webView.getContext());
    }

    /**
     * 获取 JS 接口的版本号
     *
     * @return JS功能版本号
     */
    @JavascriptInterface
    public String getJSVersion() {
        return VERSION_CODE;
    }

    @JavascriptInterface
    public void checkUpdate() {
    }

    /**
     * 获取当前应用的 ApplicationInfo
     *
     * @return 信息
     */
    @JavascriptInterface
    public String getAppInfo() {
        // Gson serializes ApplicationInfo by reflection over its fields, so the JSON keys follow
        // the platform class's field names rather than a fixed schema.
        ApplicationInfo applicationInfo = webView.getContext().getApplicationInfo();
        return new Gson().toJson(applicationInfo);
    }

    @JavascriptInterface
    public String getPackageInfo() {
        PackageManager pm = webView.getContext().getPackageManager();
        try {
            // Flag 0 asks for the basic PackageInfo only, with no activities, services or
            // signatures. GsonPackageInfo wraps it for serialization.
            PackageInfo packageInfo = pm.getPackageInfo(webView.getContext().getPackageName(), 0);
            return new Gson().toJson(new GsonPackageInfo(packageInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after NameNotFoundException; the page then gets an empty string instead of
        // JSON, so a caller should check for "" before parsing.
        return "";
    }


    @JavascriptInterface
    public String getBuildInfo() {
        // Copies Build constants into a map wrapped in a successful ResultEntity. Keys behind an
        // SDK check are left out on older devices, not set to null.
        ResultEntity entity = new ResultEntity();
        Map<String, Object> res = new HashMap<>();
        res.put("BOARD", Build.BOARD);
        res.put("BOOTLOADER", Build.BOOTLOADER);
        res.put("BRAND", Build.BRAND);
        res.put("DEVICE", Build.DEVICE);
        res.put("DISPLAY", Build.DISPLAY);
        res.put("DEVICE", Build.DEVICE);
        res.put("FINGERPRINT", Build.FINGERPRINT);
        res.put("HOST", Build.HOST);
        res.put("ID", Build.ID);
        res.put("MANUFACTURER", Build.MANUFACTURER);
        res.put("MODEL", Build.MODEL);
        res.put("PRODUCT", Build.PRODUCT);
        res.put("TAGS", Build.TAGS);
        // The ABI lists exist from API 21; Gson writes the String arrays as JSON arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            res.put("SUPPORTED_32_BIT_ABIS", Build.SUPPORTED_32_BIT_ABIS);
            res.put("SUPPORTED_64_BIT_ABIS", Build.SUPPORTED_64_BIT_ABIS);
            res.put("SUPPORTED_ABIS", Build.SUPPORTED_ABIS);
        }
        res.put("TIME", Build.TIME);
        res.put("USER", Build.USER);
        res.put("CODENAME", Build.VERSION.CODENAME);
        res.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
        res.put("RELEASE", Build.VERSION.RELEASE);
        // Stored as an Integer, so it appears as a JSON number, while most other values are
        // strings.
        res.put("SDK_INT", Build.VERSION.SDK_INT);
        // PREVIEW_SDK_INT, BASE_OS and SECURITY_PATCH were added in API 23 and are skipped below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            res.put("PREVIEW_SDK_INT", Build.VERSION.PREVIEW_SDK_INT);
            res.put("BASE_OS", Build.VERSION.BASE_OS);
            res.put("SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
        }
        entity.success = true;
        entity.data = res;
        return new Gson().toJson(entity);
    }

    /**
     * js 调用 把输入框所在位置上移，避免被键盘遮挡
     *
     * @param visibleHeight  web 页面中的可见总高度
     * @param inputDivHeight 输入框在 web 页面中的位置
     */
    @JavascriptInterface
    public void hideInputKeyBoard(double visibleHeight, double inputDivHeight) {
        // Layout params may only be changed on the UI thread. The first child of
        // android.R.id.content is the activity's root layout, and shifting it moves the whole page
        // along with the WebView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout content = activity.findViewById(android.R.id.content);
                View mChildOfContent = content.getChildAt(0);
                frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
                // 整个 visibleHeight 中有多少 webView 的位置
                // 这里先找到比例， 然后拿到真实 webView 高的比例
                int scaleNum = (int) (inputDivHeight * webView.getHeight() / visibleHeight);
                // 超过 webView 高度的三分之一时上移内容
                if (scaleNum > webView.getHeight() / 3) {
                    // Scales the input's page position to WebView pixels and shifts the content so
                    // the input sits at one third of the height. Example: WebView height 1500,
                    // visibleHeight 1000, inputDivHeight 800 gives scaleNum 800*1500/1000 = 1200;
                    // the threshold is 1500/3 = 500 (integer division), so the shift is 700.
                    int numPaddingTop = scaleNum - webView.getHeight() / 3;
                    // A negative top margin pulls the content up by that many pixels.
                    // requestLayout is needed; without it, the new margin is not applied until
                    // some other layout pass happens.
                    frameLayoutParams.topMargin = -numPaddingTop;
                    mChildOfContent.requestLayout();
                } else if (frameLayoutParams.topMargin != 0) {
                    // With the same sizes and inputDivHeight 200, scaleNum is 300, which is not
                    // above 500, so a previous shift is undone. The topMargin != 0 check skips a
                    // needless layout pass when nothing was shifted.
                    frameLayoutParams.topMargin = 0;
                    mChildOfContent.requestLayout();
                }
            }
        });

    }

    /**
     * 在内存中存储数据，应用进程存活期间有效
     *
     * @param key   key
     * @param value value
     */
    @JavascriptInterface
    public void mapPut(String key, String value) {
        // A put under an existing key replaces its value; HashMap also accepts null keys and
        // values.
        JS_MAP.put(key, value);
    }

    /**
     * 从 java JS_MAP 里取数据
     *
     * @param key key
     * @return value
     */
    @JavascriptInterface
    public String mapGet(String key) {
        // Returns null when the key was never stored.
        return JS_MAP.get(key);
    }

    /**
     * 设置当前界面竖着屏幕
     */
    @JavascriptInterface
    public boolean setScreenOrientationPortrait() {
        try {
            // The orientation is read on the bridge thread and only the change itself is posted to
            // the UI thread. The result is true even when the screen is already portrait and
            // nothing is posted. It is false only if reading the configuration throws; an error
            // inside the posted Runnable happens later and cannot change this return value.
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            //添加这个判断后，可以减少重设屏幕的操作
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //重设当前界面竖着屏幕
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 设置当前界面水平屏幕
     */
    @JavascriptInterface
    public boolean setScreenOrientationLandscape() {
        try {
            // Mirrors setScreenOrientationPortrait. If the current orientation is neither portrait
            // nor landscape, nothing is requested and the method still returns true.
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            //添加这个判断后，可以减少重设屏幕的操作
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //重设当前界面水平屏幕
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * 发送 html print
     *
     * @return
     */
    @JavascriptInterface
    public boolean printHtml() {
        // The result is always true, whatever activity.print does, so it reports no printing
        // outcome.
        activity.print();
        return true;
    }

    /**
     * 打印一份 pdf
     *
     * @param url
     * @return
     */
    @JavascriptInterface
    public boolean printPdf(String url) {
        // Same as printHtml: the url goes to the activity and true is returned without any check.
        activity.printPdf(url);
        return true;
    }


    /**
     * 保存图片到系统相册
     *
     * @param url
     * @return
     */
    @JavascriptInterface
    public boolean saveToGallery(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The target is in DirConfig.DIR_DOWNLOAD; getParent and getName split it back into the
        // directory and name arguments that AndroidNetworking.download takes.
        File file = new File(DirConfig.DIR_DOWNLOAD.getPath(), name);
        // The download is asynchronous, so the true returned below only means it was started, not
        // that the image was saved.
        AndroidNetworking.download(url, file.getParent(), file.getName()).build().startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The toast is posted with runOnUiThread so that it is shown on the UI thread,
                // whichever thread delivers the completion callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "图片已保存", Toast.LENGTH_SHORT).show();
                    }
                });
                // Asks the media scanner to index the new file so gallery apps can list it;
                // without this, the image may not appear until a later scan.
                MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);

            }

            @Override
            public void onError(ANError anError) {

            }
        });
        return true;
    }

    /**
     * 调用导航模块
     *
     * @param endLon
     * @param endLat
     * @return
     */
    @JavascriptInterface
    public boolean startNvi(double endLon, double endLat) {
        // Longitude comes first in the parameter list, before latitude. MapToast.showChooseMap
        // receives only the destination fields set here.
        NviVo nviVo = new NviVo();
        nviVo.endLon = endLon;
        nviVo.endLat = endLat;
        new MapToast().showChooseMap(activity, nviVo);
        return true;
    }

    /**
     * 存入 SharedPreferences
     *
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void putShareStore(String key, String value) {
        // apply() writes to disk asynchronously, but the in-memory value is updated at once, so a
        // getShareStore call right after this sees it.
        activity.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * One preferences file name shared by putShareStore and getShareStore.
     */
    private static final String SHARE_NAME = "web_data";

    @JavascriptInterface
    public String getShareStore(String key) {
        // A missing key returns "" rather than null, so the page cannot tell an unset key from a
        // stored empty string.
        return activity.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Kept in memory per AndroidJs instance and not persisted, so "first" means the first
     * isFirstOpen call on this object.
     */
    private boolean firstOpen = true;

    // 判断是否第一次启动, 如果是返回true
    @JavascriptInterface
    public boolean isFirstOpen() {
        // Check-and-clear: the first call returns true and every later call on the same instance
        // returns false.
        if (firstOpen) {
            firstOpen = false;
            return true;
        }
        return false;
    }

    // 设置桌面图标角标数量
    @JavascriptInterface
    public void badgerApplyCount(int size) {
        // ShortcutBadger writes the count to the launcher icon badge; how it looks depends on the
        // launcher.
        ShortcutBadger.applyCount(activity, size);
    }

    // 移除桌面图标角标
    @JavascriptInterface
    public void badgerRemove() {
        ShortcutBadger.removeCount(activity);
    }

    @JavascriptInterface
    public void showProgress() {
        // Dialogs must be shown and dismissed on the UI thread, so both calls are posted; with a
        // null dialog both methods do nothing.
        if (progressDialogView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialogView.show();
                }
            });
        }
    }

    @JavascriptInterface
    public void dissMissProgress() {
        if (progressDialogView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialogView.dismiss();
                }
            });
        }
    }


    /**
     * 按 json 配置下载文件，需要时先选择保存目录
     *
     * @param downLoadJson
     */
    @JavascriptInterface
    public void down(String downLoadJson) {
        // The JSON string maps onto DownLoadConfig fields. With showPick set, the config is stored
        // on the activity, which is the only link between this call and the directory picker's
        // result. That result arrives later under REQUEST_CODE_PICK_PATH_DOWN.
        DownLoadConfig downLoadConfig = new Gson().fromJson(downLoadJson, DownLoadConfig.class);
        if (downLoadConfig.showPick) {
            activity.downLoadConfig = downLoadConfig;
            Intent intent = new Intent(activity, NFilePickerActivity.class);
            // These extras set the picker to single selection, no folder creation and directory
            // mode, so the user picks one existing folder.
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
            intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            // Configure initial directory by specifying a String.
            // You could specify a String like "/storage/emulated/0/", but that can
            // dangerous. Always use Android's API calls to get paths to the SD-card or
            // internal memory.
            intent.putExtra("nononsense.intent.MODE", NFilePickerActivity.MODE_DIR);
            // The picker opens at the root of external storage.
            String str = Environment.getExternalStorageDirectory().getAbsolutePath();//SD卡根目录
            intent.putExtra("nononsense.intent.START_PATH", str);
            activity.startActivityForResult(intent, WebViewActivity.REQUEST_CODE_PICK_PATH_DOWN);
        } else {
            // Without a picker, the download starts at once and uses the activity's progress
            // dialog.
            DownLoadUtils.downloadFile(activity, downLoadConfig, activity.getProgressDialogView());
        }

    }

    /**
     * 下载文件，调用 progress
     *
     * @param downLoadUrl
     */
    @JavascriptInterface
    public void downLoad(String downLoadUrl) {
        // Fields not set here keep DownLoadConfig's default values; the two-argument overload
        // below also sets saveName.
        DownLoadConfig downLoadConfig = new DownLoadConfig();
        downLoadConfig.url = downLoadUrl;
        DownLoadUtils.downloadFile(activity, downLoadConfig, activity.getProgressDialogView());
    }

    @JavascriptInterface
    public void downLoad(String downLoadUrl, String saveName) {
        DownLoadConfig downLoadConfig = new DownLoadConfig();
        downLoadConfig.url = downLoadUrl;
        downLoadConfig.saveName = saveName;
        DownLoadUtils.downloadFile(activity, downLoadConfig, activity.getProgressDialogView());
    }

    /**
     * 查看此 app是否以安装
     *
     * @param packageName
     * @return
     */
    @JavascriptInterface
    public boolean isApkInstall(String packageName) {
        // Delegates the check to ApkUtils.isAppInstalled with this package name.
        return ApkUtils.isAppInstalled(activity, packageName);
    }

    @JavascriptInterface
    public String getApkList() {
        // The installed-app list goes into data of a successful ResultEntity, so the page reads it
        // from the JSON's data field.
        List<AppInfo> appInfos = ApkUtils.getAppList(activity);
        ResultEntity entity = new ResultEntity();
        entity.success = true;
        entity.data = appInfos;
        return new Gson().toJson(entity);
    }

    /**
     * 动态获取手机的 id 信息
     *
     * @return id
     */
    @JavascriptInterface
    @SuppressLint("MissingPermission")
    public String getTelInfo() {
        // ANDROID_ID is always included. Hardware identifiers are added only when READ_PHONE_STATE
        // is granted, with the call chosen by SDK level: getImei and getMeid from API 26,
        // getDeviceId(slot) on API 23 to 25, and reflection on getDeviceId(int) below that.
        ResultEntity entity = new ResultEntity();
        Map<String, Object> telInfo = new HashMap<>();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        telInfo.put("id", id);
        if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Slot 0 and slot 1 fill imei1 and imei2, for dual-SIM devices.
                telInfo.put("imei1", tm.getImei());
                telInfo.put("imei2", tm.getImei(1));
                telInfo.put("meid", tm.getMeid());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 to 25, getDeviceId(slot) is used, with index 2 stored as meid.
                telInfo.put("imei1", tm.getDeviceId());
                telInfo.put("imei2", tm.getDeviceId(1));
                telInfo.put("meid", tm.getDeviceId(2));
            } else {
                try {
                    // Below API 23, getDeviceId(int) is not public API and is looked up by
                    // reflection; this branch fills only imei2 and meid, not imei1.
                    Class<?> clz = tm.getClass();
                    Method method = clz.getMethod("getDeviceId", int.class);

                    String imei = (String) method.invoke(tm, 1);
                    String meid = (String) method.invoke(tm, 2);
                    telInfo.put("imei2", imei);
                    telInfo.put("meid", meid);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        entity.data = telInfo;
        entity.success = true;
        return new Gson().toJson(entity);
    }

    @JavascriptInterface
    public void openCAPTURE() {
        // Started with startActivity and not for a result, so the captured photo is not returned
        // to the page. If no app handles the action, startActivity throws
        // ActivityNotFoundException.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivity(cameraIntent);
    }

    @JavascriptInterface
    public void openSOUND() {
        // Same pattern as openCAPTURE: the recorder app opens, but its output is not passed back
        // to the page.
        Intent soundIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        activity.startActivity(soundIntent);
    }

    @JavascriptInterface
    public void openVideo() {
        // Same pattern: video capture opens, but the result is not delivered to the page.
        Intent videoIntent = new Intent();
        videoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivity(videoIntent);
    }

    @JavascriptInterface
    public String getContacts() {
        // Returns every contact the library query finds, serialized by Gson as a JSON array of
        // Contact objects.
        List<Contact> contacts = Contacts.getQuery().find();
        return new Gson().toJson(contacts);
    }

    @JavascriptInterface
    public String queryContacts(String displayNameContacts) {
        // Keeps contacts whose display name contains the given text, serialized in the same shape
        // as getContacts.
        List<Contact> contacts = Contacts.getQuery().whereContains(Contact.Field.DisplayName, displayNameContacts).find();
        return new Gson().toJson(contacts);
    }

    @JavascriptInterface
    public long insertContacts(String displayNameContacts, String numberContacts) {
        // Delegates to the static helper, which returns the new raw contact id.
        return insertContacts(webView.getContext(), displayNameContacts, numberContacts);

    }

    @JavascriptInterface
    public void callPhone(String numberContacts) {
        // Opens the dialer through the static call helper.
        call(webView.getContext(), numberContacts);
    }

    @JavascriptInterface
    public void sendSMS(String numberContacts, String body) {
        // Opens the messaging app through the static sendSMS helper.
        sendSMS(webView.getContext(), numberContacts, body);
    }

    @JavascriptInterface
    public int createNotification(int id, String title, String text) {
        // On API 26 and later, a notification needs a channel. Creating "web_notification" again
        // on each call is harmless, because re-creating an existing channel with the same values
        // has no effect.
        NotificationManager mNM = (NotificationManager) webView.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent();
        // The PendingIntent wraps an empty Intent. Request code 1 with FLAG_CANCEL_CURRENT cancels
        // the PendingIntent from the previous call each time a new one is made.
        PendingIntent contentIntent = PendingIntent.getActivity(
                webView.getContext(), 1, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNM.createNotificationChannel(new NotificationChannel("web_notification", "网页通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(webView.getContext(), "web_notification").setContentTitle(title).setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(webView.getContext().getApplicationInfo().icon).build();
        // A notify call with an id that is already showing replaces that notification, so the page
        // can update one notification by reusing its id. The small icon is the app's launcher
        // icon.
        mNM.notify(id, notification);
        return id;
    }

    @JavascriptInterface
    public void exitAPP() {
        // CLEAR_TOP finishes any activities above an existing ExitActivity in the task, and
        // EXIT=true is passed to it.
        Intent i = new Intent(webView.getContext(), ExitActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        webView.getContext().startActivity(i);
    }

    /**
     * 获取当前手机坐标
     *
     * @param callbackJs
     * @return
     */
    @JavascriptInterface
    public String startLocation(final String callbackJs) {
        // Cached fixes and GPS are allowed. REQUEST_LEVEL_GEO asks for coordinates only, and this
        // method requests WGS84 coordinates, while startLocationInfo requests GCJ02, so the two
        // report different coordinate systems.
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setAllowCache(true);
        request.setAllowGPS(true);
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
        TencentLocationManager manager = TencentLocationManager.getInstance(webView.getContext());
        manager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_WGS84);
        TencentLocationListener listener = new TencentLocationListener() {

            /**
             * 地理位置发生变化时执行
             */
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                final StringBuilder stringBuilder = new StringBuilder();
                // callbackJs is a template: replaceAll replaces every "lat" with the latitude,
                // then every "lon" with the longitude. Example: "showPos(lat,lon)" at 31.2, 121.5
                // becomes "javascript:showPos(31.2,121.5);".
                String crr = callbackJs.replaceAll("lat", "" + tencentLocation.getLatitude())
                        .replaceAll("lon", "" + tencentLocation.getLongitude());
                stringBuilder.append("javascript:").append(crr).append(";");
                // WebView calls must run on its UI thread, so the script is posted.
                // evaluateJavascript is used on API 19 and later, and loadUrl with the javascript:
                // scheme before that; the script's return value is ignored.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(stringBuilder.toString(), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            webView.loadUrl(stringBuilder.toString());
                        }
                    }
                });

            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        // The listener keeps firing on every update until removed, so each start call adds another
        // repeating callback until the returned code is passed to reMoveLocation or stopLocation
        // is called.
        manager.requestLocationUpdates(request, listener);
        // The code is returned as a bare string, while startGPSLocation returns it inside
        // ResultEntity JSON.
        String regCode = UUID.randomUUID().toString();
        listenerMap.put(regCode, listener);
        localJsMap.put(regCode, callbackJs);
        return regCode;
    }

    /**
     * 获取当前手机坐标，详细地址
     *
     * @return 注册码
     */
    @JavascriptInterface
    public String startLocationInfo(final String callBack) {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setAllowCache(true);
        request.setAllowGPS(true);
        // REQUEST_LEVEL_ADMIN_AREA asks for address details along with the coordinates, which fill
        // the province, city and street fields below.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        TencentLocationManager manager = TencentLocationManager.getInstance(webView.getContext());
        manager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        TencentLocationListener listener = new TencentLocationListener() {
            /**
             * 地理位置发生变化时执行
             */
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                // Copies the location into a LoctionEntity so it can be sent to the page as one
                // JSON document.
                final LoctionEntity loctionEntity = new LoctionEntity();
                loctionEntity.longitude = tencentLocation.getLongitude();
                loctionEntity.latitude = tencentLocation.getLatitude();
                loctionEntity.nation = tencentLocation.getNation();
                loctionEntity.province = tencentLocation.getProvince();
                loctionEntity.city = tencentLocation.getCity();
                loctionEntity.district = tencentLocation.getDistrict();
                loctionEntity.accuracy = tencentLocation.getAccuracy();
                loctionEntity.provider = tencentLocation.getProvider();
                loctionEntity.altitude = tencentLocation.getAltitude();
                loctionEntity.areaStat = tencentLocation.getAreaStat();
                loctionEntity.address = tencentLocation.getAddress();
                loctionEntity.bearing = tencentLocation.getBearing();
                loctionEntity.cityCode = tencentLocation.getCityCode();
                loctionEntity.coordinateType = tencentLocation.getCoordinateType();
                loctionEntity.direction = tencentLocation.getDirection();
                loctionEntity.elapsedRealtime = tencentLocation.getElapsedRealtime();
                loctionEntity.gpsRssi = tencentLocation.getGPSRssi();
                loctionEntity.indoorBuildingFloor = tencentLocation.getIndoorBuildingFloor();
                loctionEntity.indoorBuildingId = tencentLocation.getIndoorBuildingId();
                loctionEntity.indoorLocationType = tencentLocation.getIndoorLocationType();

                loctionEntity.speed = tencentLocation.getSpeed();
                loctionEntity.street = tencentLocation.getStreet();
                loctionEntity.streetNo = tencentLocation.getStreetNo();
                loctionEntity.time = tencentLocation.getTime();
                loctionEntity.town = tencentLocation.getTown();
                loctionEntity.village = tencentLocation.getVillage();

                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("javascript:");
                stringBuilder.append("var jsLocationData = ");
                stringBuilder.append("\"");
                // Puts the JSON inside a JS string literal by putting a backslash before every
                // double quote; the Java replacement text is backslash-quote. Example:
                // {"city":"X"} becomes var jsLocationData = "{\"city\":\"X\"}".
                stringBuilder.append(new Gson().toJson(loctionEntity).replaceAll("\"", "\\\\\""));
                stringBuilder.append("\"");
                // The callback is appended verbatim after the declaration. A top-level var becomes
                // a global, so a callback such as "onLoc()" reads jsLocationData, and it has to
                // JSON.parse the value because it is a string.
                stringBuilder.append(";").append(callBack).append(";");
                // Delivered in the same way as in startLocation: posted to the WebView's thread
                // and evaluated there.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(stringBuilder.toString(), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            webView.loadUrl(stringBuilder.toString());
                        }

                    }
                });
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        // As in startLocation, updates repeat until reMoveLocation or stopLocation is called with
        // this code.
        manager.requestLocationUpdates(request, listener);
        String regCode = UUID.randomUUID().toString();
        listenerMap.put(regCode, listener);
        return regCode;
    }

    /**
     * 调用 安卓原生 Gps获取当前地址
     * @param callBack
     * @param isOnlyGps 为 false 时同时使用网络定位
     * @return
     */
    @JavascriptInterface
    public String startGPSLocation(final String callBack, boolean isOnlyGps) {
        // If the GPS provider is disabled, a dialog offers the location settings and failure JSON
        // is returned at once. No listener is registered in that case, even when isOnlyGps is
        // false and network location could work.
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(webView.getContext()).setTitle(activity.getString(R.string.exit_dialog_title))
                    .setMessage(activity.getString(R.string.setting_dialong_gps_message)).setIcon(webView.getContext().getApplicationInfo().icon)
                    .setNegativeButton(activity.getString(R.string.exit_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(activity.getString(R.string.setting_dialong_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // NEW_TASK starts the settings screen as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent); // 设置完成后返回到原来的界面
                }
            }).create().show();
            ResultEntity entity = new ResultEntity();
            entity.success = false;
            entity.errMessage = "没有打开GPS传感器";
            return new Gson().toJson(entity);
        }
        // Gson leaves out null fields by default, so the address fields the platform Location
        // lacks are set to "" to keep city, district, name, nation and province present as keys.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                final LoctionEntity loctionEntity = new LoctionEntity();
                loctionEntity.accuracy = location.getAccuracy();
                loctionEntity.city = "";
                loctionEntity.district = "";
                loctionEntity.latitude = location.getLatitude();
                loctionEntity.longitude = location.getLongitude();
                loctionEntity.name = "";
                loctionEntity.nation = "";
                loctionEntity.provider = location.getProvider();
                loctionEntity.province = "";
                loctionEntity.speed = location.getSpeed();
                loctionEntity.altitude = location.getAltitude();
                loctionEntity.bearing = location.getBearing();
                loctionEntity.time = location.getTime();
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("javascript:");
                stringBuilder.append("var jsLocationData = ");
                stringBuilder.append("\"");
                // Same escaping as in startLocationInfo: the JSON becomes the string literal
                // jsLocationData, followed by the callback text.
                stringBuilder.append(new Gson().toJson(loctionEntity).replaceAll("\"", "\\\\\""));
                stringBuilder.append("\"");
                stringBuilder.append(";").append(callBack).append(";");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(stringBuilder.toString(), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            webView.loadUrl(stringBuilder.toString());
                        }

                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Provider status changes are only logged; nothing is sent to the page.
                Log.e("gps-location", provider + "," + status + "," + extras.toString());
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("gps-location", "Provider-Enabled" + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e("gps-location", "Provider-Disabled" + provider);
            }
        };
        // Both requests use a minimum of 1000 ms and 1.0 m between updates. Sharing one listener
        // means fixes from both providers reach the same callback; the page can tell them apart by
        // the provider field.
        if (!isOnlyGps){
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1.0f, locationListener);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);
        // The key is returned in data of a successful ResultEntity; reMoveGPSLocation and
        // stopGPSLocation need it.
        String regKey = UUID.randomUUID().toString();
        gpsListenerMap.put(regKey, locationListener);
        ResultEntity entity = new ResultEntity();
        entity.success = true;
        entity.data = regKey;

        return new Gson().toJson(entity);
    }

    /**
     * 取消注册一个当前手机坐标
     *
     * @param id 注册码
     */
    @JavascriptInterface
    public void reMoveLocation(final String id) {
        // An unknown or already-removed code is ignored, so calling this twice has no further
        // effect.
        TencentLocationManager manager = TencentLocationManager.getInstance(webView.getContext());
        TencentLocationListener listener = listenerMap.get(id);
        if (listener != null) {
            manager.removeUpdates(listener);
            listenerMap.remove(id);
        }
    }

    /**
     * 移除 GPS坐标监听
     * @param id
     */
    @JavascriptInterface
    public void reMoveGPSLocation(final String id) {
        // Same lookup as reMoveLocation, applied to gpsListenerMap; an unknown key does nothing.
        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = gpsListenerMap.get(id);
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
            gpsListenerMap.remove(id);
        }
    }


    /**
     * 停止注册所有坐标监听
     */
    @JavascriptInterface
    public void stopLocation() {
        // Unregisters every listener and then empties the map, so every code handed out earlier
        // stops working.
        TencentLocationManager manager = TencentLocationManager.getInstance(webView.getContext());
        Set<String> strings = listenerMap.keySet();
        for (String key : strings) {
            TencentLocationListener listener = listenerMap.get(key);
            if (listener != null) {
                manager.removeUpdates(listener);
            }
        }
        listenerMap.clear();
    }

    /**
     * 停止注册gps回调
     */
    @JavascriptInterface
    public void stopGPSLocation() {
        // Does the same as stopLocation for the platform listeners. Listeners registered with both
        // providers are removed from both.
        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Set<String> strings = gpsListenerMap.keySet();
        for (String key : strings) {
            LocationListener locationListener = gpsListenerMap.get(key);
            if (locationListener != null) {
                mLocationManager.removeUpdates(locationListener);
            }
        }
        gpsListenerMap.clear();
    }

    /**
     * 退出时提示
     */
    @JavascriptInterface
    public void showExitDialog() {
        // The message is a format string filled with the app's label.
        new AlertDialog.Builder(webView.getContext()).setTitle(activity.getString(R.string.exit_dialog_title))
                .setMessage(String.format(activity.getString(R.string.exit_dialog_message), activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString()))
                .setIcon(webView.getContext().getApplicationInfo().icon)
                .setNegativeButton(activity.getString(R.string.exit_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(activity.getString(R.string.exit_dialog_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // exitAPP only starts ExitActivity. System.exit(0) then ends the process right
                // after that call returns, taking JS_MAP and every registered location listener
                // with it.
                exitAPP();
                System.exit(0);
            }
        }).create().show();
    }

    /**
     * 清理应用缓存
     */
    @JavascriptInterface
    public void clearCache() {
        ClearData.clearData(webView.getContext());
    }

    /**
     * 以短吐司显示消息
     *
     * @param showMsg 消息
     */
    @JavascriptInterface
    public void showToast(String showMsg) {
        // Always uses the short duration; showToastLong lets the page choose.
        Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 以间隔吐司显示消息
     *
     * @param showMsg  消息
     * @param showTime Toast.LENGTH_SHORT Toast.LENGTH_LONG
     */
    @JavascriptInterface
    public void showToastLong(String showMsg, int showTime) {
        // The platform constants are Toast.LENGTH_SHORT = 0 and Toast.LENGTH_LONG = 1.
        Toast.makeText(activity, showMsg, showTime).show();
    }

    /**
     * 返回处理：首页或登录页退出应用，否则网页后退
     */
    @JavascriptInterface
    public void androidGoBack() {
        // getUrl, canGoBack and goBack must run on the WebView's thread, so the whole decision is
        // posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(webView.getUrl());
                String lastPathSegment = uri.getLastPathSegment();
                WebViewConfig webViewConfig = activity.getWebViewConfig();
                // First rule: exit if the path contains the configured indexUrl, ignoring case.
                // Example: indexUrl "home" and path "/app/Home.html" gives "/app/home.html", which
                // contains "home", so the app exits.
                if (webViewConfig != null && StringUtils.isNotBlank(webViewConfig.indexUrl)
                        && StringUtils.contains(uri.getPath().toLowerCase(), webViewConfig.indexUrl.toLowerCase())) {
                    activity.exit();
                } else if (lastPathSegment != null
                        && ((webViewConfig == null || StringUtils.isBlank(webViewConfig.indexUrl))
                        && lastPathSegment.toLowerCase().startsWith("index")
                        || lastPathSegment.toLowerCase().startsWith("login"))) {
                    // Because && binds tighter than ||, the second rule is (no indexUrl and the
                    // last segment starts with "index") or the last segment starts with "login".
                    // So "login.jsp" exits even when indexUrl is set, while "index.html" exits
                    // only when it is not set.
                    activity.exit();
                } else if (!webView.canGoBack()) {
                    // On any other page, the app exits only when the WebView has no history to go
                    // back to.
                    activity.exit();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * 开启粘滞 Tab 模块
     *
     * @param url
     */
    @JavascriptInterface
    public void startTab(String url) {
        // Changes the activity's own WebViewConfig, so that object carries the new url after
        // TabActivity is started.
        WebViewConfig webViewConfig = activity.getWebViewConfig();
        webViewConfig.url = url;
        webViewConfig.startTableActivity(activity, TabActivity.class);
    }

    /**
     * 弹出系统拔号盘
     *
     * @param phoneNum 手机号码
     */
    private static void call(Context context, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call; the user must
        // press call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(callIntent);
    }

    /**
     * 跳转到系统信息界面
     *
     * @param context
     * @param phoneNum
     * @param smsBody
     */
    private static void sendSMS(Context context, String phoneNum, String smsBody) {
        // The smsto: URI sets the recipient and sms_body fills in the text; the user still sends
        // the message.
        Uri smsToUri = Uri.parse("smsto:" + phoneNum);
        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        smsIntent.putExtra("sms_body", smsBody);
        context.startActivity(smsIntent);
    }

    /**
     * 增加联系人
     *
     * @param context
     * @param name
     * @param number
     * @return
     */
    private static long insertContacts(Context context, String name, String number) {
        ContentValues values = new ContentValues();
        // An empty ContentValues inserts a raw contact with no account fields; parseId reads the
        // new row id from the returned URI.
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        //往data表入姓名数据
        values.clear();
        // Data rows attach to the raw contact through RAW_CONTACT_ID, and MIMETYPE decides which
        // columns they hold; this row stores the name as a given name.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name); // 名字
        context.getContentResolver().insert(
                ContactsContract.Data.CONTENT_URI, values);
        //往data表入电话数据
        values.clear();
        // The second Data row stores the number as a mobile phone on the same raw contact.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        context.getContentResolver().insert(
                ContactsContract.Data.CONTENT_URI, values);
        // The raw contact id is returned to JavaScript as a long.
        return rawContactId;
    }
}
