/*
 * Bridges a WebView page to native Android features: an instance is registered on the WebView, and
 * each @JavascriptInterface method becomes callable from page script. Most calls read device,
 * package, contact or telephony data and return it to the page as Gson JSON, often wrapped in a
 * ResultEntity with success, errMessage and data. Others launch system intents, notifications,
 * toasts, badges or dialogs. Location calls register listeners with the Tencent location SDK, keep
 * them in listenerMap under a UUID returned to the page, and push results back by running script
 * in the WebView on its UI thread. Back navigation and screen orientation go through the owning
 * WebViewFragment and its activity, while the static JS_MAP and a private SharedPreferences file
 * give the page key-value storage.
 */
package dorsaza.com.webview.library.js;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.google.gson.Gson;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dorsaza.com.webview.library.R;
import dorsaza.com.webview.library.activity.ExitActivity;
import dorsaza.com.webview.library.activity.WebViewFragment;
import dorsaza.com.webview.library.js.entity.AppInfo;
import dorsaza.com.webview.library.js.entity.GsonPackageInfo;
import dorsaza.com.webview.library.js.entity.LoctionEntity;
import com.dorsaza.scanner.js.entity.ResultEntity;
import dorsaza.com.webview.library.pojo.NviVo;
import dorsaza.com.webview.library.pojo.WebViewConfig;
import dorsaza.com.webview.library.utils.ApkUtils;
import dorsaza.com.webview.library.utils.ClearData;
import dorsaza.com.webview.library.utils.MapToast;
import dorsaza.com.webview.library.view.ProgressDialogView;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;

public class AndroidFragmentJs {
    public static final String OFFICE_USER = "office_user";
    /**
     * 版本号
     */
    private static final String VERSION_CODE = "0.1";
    /**
     * Same map object as AndroidJs.JS_MAP, not a copy, so entries written through mapPut are
     * visible to AndroidJs and to every instance of this class.
     */
    public static final Map<String, String> JS_MAP = AndroidJs.JS_MAP;
    /**
     * Name of the private SharedPreferences file behind putShareStore and getShareStore.
     */
    private static final String SHARE_NAME = "web_data";

    private FrameLayout.LayoutParams frameLayoutParams;
    private Context activity;
    private WebView webView;
    private ProgressDialogView progressDialogView;
    private WebViewFragment webViewFragment;

    /**
     * activity is used as a plain Context for system services, toasts and preferences, while back
     * handling and orientation reach the real Activity through webViewFragment; Contacts must be
     * initialised here before getContacts or queryContacts can query.
     */
    public AndroidFragmentJs(Context activity, WebView webView, ProgressDialogView progressDialogView, WebViewFragment webViewFragment) {
        this.activity = activity;
        this.webView = webView;
        this.progressDialogView = progressDialogView;
        this.webViewFragment = webViewFragment;
        //初始化联系人库
        Contacts.initialize(webView.getContext());
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Gson serialises the ApplicationInfo fields directly, so the JSON keys follow the
        // platform field names.
        ApplicationInfo applicationInfo = webView.getContext().getApplicationInfo();
        return new Gson().toJson(applicationInfo);
    }

    @JavascriptInterface
    public String getPackageInfo() {
        PackageManager packageManager = webView.getContext().getPackageManager();
        try {
            // Flags 0 asks for the basic PackageInfo only, which is then passed to GsonPackageInfo
            // for serialisation.
            PackageInfo packageInfo = packageManager.getPackageInfo(webView.getContext().getPackageName(), 0);
            return new Gson().toJson(new GsonPackageInfo(packageInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns an empty string, not JSON, when the app's own package cannot be found, so the
        // page has to check for it before parsing.
        return "";
    }

    @JavascriptInterface
    public String getBuildInfo() {
        ResultEntity resultEntity = new ResultEntity();
        // Values are of mixed types (strings, a long TIME, an int SDK_INT, string arrays), hence
        // Object; Gson writes the arrays as JSON arrays.
        Map<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("BOARD", Build.BOARD);
        fieldMap.put("BOOTLOADER", Build.BOOTLOADER);
        fieldMap.put("BRAND", Build.BRAND);
        fieldMap.put("DEVICE", Build.DEVICE);
        fieldMap.put("DISPLAY", Build.DISPLAY);
        fieldMap.put("DEVICE", Build.DEVICE);
        fieldMap.put("FINGERPRINT", Build.FINGERPRINT);
        fieldMap.put("HOST", Build.HOST);
        fieldMap.put("ID", Build.ID);
        fieldMap.put("MANUFACTURER", Build.MANUFACTURER);
        fieldMap.put("MODEL", Build.MODEL);
        fieldMap.put("PRODUCT", Build.PRODUCT);
        fieldMap.put("TAGS", Build.TAGS);
        // ABI arrays exist from API 21, so older devices simply omit these three keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fieldMap.put("SUPPORTED_32_BIT_ABIS", Build.SUPPORTED_32_BIT_ABIS);
            fieldMap.put("SUPPORTED_64_BIT_ABIS", Build.SUPPORTED_64_BIT_ABIS);
            fieldMap.put("SUPPORTED_ABIS", Build.SUPPORTED_ABIS);
        }
        fieldMap.put("TIME", Build.TIME);
        fieldMap.put("USER", Build.USER);
        //=============version======
        fieldMap.put("CODENAME", Build.VERSION.CODENAME);
        fieldMap.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
        fieldMap.put("RELEASE", Build.VERSION.RELEASE);
        fieldMap.put("SDK_INT", Build.VERSION.SDK_INT);
        // These version fields exist from API 23 and are left out below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fieldMap.put("PREVIEW_SDK_INT", Build.VERSION.PREVIEW_SDK_INT);
            fieldMap.put("BASE_OS", Build.VERSION.BASE_OS);
            fieldMap.put("SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
        }


        resultEntity.success = true;
        resultEntity.data = fieldMap;
        return new Gson().toJson(resultEntity);
    }

    @JavascriptInterface
    @SuppressLint("MissingPermission")
    public String getTelInfo() {
        ResultEntity resultEntity = new ResultEntity();
        Map<String, Object> fieldMap = new HashMap<>();
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the runtime permission the method returns early with success false and data set
        // to "0001", never calling the ID getters, which throw SecurityException without it.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            resultEntity.success = false;
            resultEntity.errMessage = "没有READ_PHONE_STATE权限";
            resultEntity.data = "0001";
            return new Gson().toJson(resultEntity);
        } else {
            // API 26 and up use the dedicated getters; argument 1 reads the IMEI of the second SIM
            // slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                fieldMap.put("imei1", telephonyManager.getImei());
                fieldMap.put("imei2", telephonyManager.getImei(1));
                fieldMap.put("meid", telephonyManager.getMeid());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fieldMap.put("imei1", telephonyManager.getDeviceId());
                fieldMap.put("imei2", telephonyManager.getDeviceId(1));
                fieldMap.put("meid", telephonyManager.getDeviceId(2));
            } else {
                //6.0以下通过反射获取
                Class cl = telephonyManager.getClass();
                Class[] parameter = new Class[1];
                parameter[0] = int.class;
                Method method;
                try {
                    String imei2 = null;
                    String meid = null;

                    method = cl.getMethod("getDeviceId", parameter);
                    imei2 = (String) method.invoke(telephonyManager, 1);
                    meid = (String) method.invoke(telephonyManager, 2);
                    fieldMap.put("imei2", imei2);
                    fieldMap.put("meid", meid);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        resultEntity.data = fieldMap;
        resultEntity.success = true;
        return new Gson().toJson(resultEntity);
    }

    @JavascriptInterface
    public boolean isApkInstall(String pkgName) {
        return ApkUtils.isAppInstalled(activity, pkgName);
    }

    @JavascriptInterface
    public String getApkList() {
        // Building the list is done in ApkUtils; the result is always wrapped with success true.
        List<AppInfo> appInfoList = ApkUtils.getAppList(activity);
        ResultEntity apkListResultEntity = new ResultEntity();
        apkListResultEntity.success = true;
        apkListResultEntity.data = appInfoList;
        return new Gson().toJson(apkListResultEntity);
    }

    @JavascriptInterface
    public String getContacts() {

        // Returns every contact the library can read, as a JSON array.
        List<Contact> contacts = Contacts.getQuery().find();
        return new Gson().toJson(contacts);
    }

    @JavascriptInterface
    public String queryContacts(String name) {
        // Filters on the display name containing name.
        List<Contact> contacts = Contacts.getQuery().whereContains(Contact.Field.DisplayName, name).find();
        return new Gson().toJson(contacts);
    }

    @JavascriptInterface
    public long insertContacts(String name, String phone) {

        // Returns the raw contact id created by the static helper below.
        return insertContacts(webView.getContext(), name, phone);
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        call(webView.getContext(), phone);
    }

    @JavascriptInterface
    public void sendSMS(String phone, String content) {
        sendSMS(webView.getContext(), phone, content);
    }

    @JavascriptInterface
    public int createNotification(int id, String contentTitle, String contentText) {
        NotificationManager notificationManager = (NotificationManager) webView.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 1 with FLAG_CANCEL_CURRENT means each call cancels the earlier
        // PendingIntent with that code and makes a new one wrapping an empty Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(webView.getContext(), 1,  new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        // Channels are required from API 26, so the channel is registered before building a
        // notification that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("web_notification", "网页通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(webView.getContext(), "web_notification")
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(webView.getContext().getApplicationInfo().icon)
                .build();
        // Posting with an id that is already shown replaces that notification, so the page can
        // update one by reusing its id; the id is returned unchanged.
        notificationManager.notify(id, notification);
        return id;
    }

    @JavascriptInterface
    public void exitAPP() {
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing ExitActivity in the task,
        // and the EXIT extra is passed along to it.
        Intent intent = new Intent(webView.getContext(), ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        webView.getContext().startActivity(intent);
    }

    @JavascriptInterface
    public String startLocation(final String callBack) {
        // Cache and GPS are both allowed; GEO level gives coordinates only, reported in WGS84
        // below.
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setAllowCache(true);
        request.setAllowGPS(true);
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(webView.getContext());
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_WGS84);
        TencentLocationListener tencentLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {

                final StringBuilder stringBuilder = new StringBuilder();
                // Every occurrence of "lat" and "lon" in the callback text is replaced by the
                // numbers; e.g. callBack "show(lat,lon)" at 31.2, 121.5 becomes
                // "javascript:show(31.2,121.5);". replaceAll treats both as regexes, which here
                // are plain letters.
                String runJs = callBack.replaceAll("lat", tencentLocation.getLatitude() + "").replaceAll("lon", tencentLocation.getLongitude() + "");
                stringBuilder.append("javascript:").append(runJs).append(";");
                // The listener can fire off the UI thread, and WebView calls must run on it, so
                // the script is posted to the WebView's thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists from API 19; older versions run the same
                        // javascript: URL through loadUrl.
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
        // Each call registers a new listener; updates keep arriving until reMoveLocation with the
        // returned UUID or stopLocation removes it.
        locationManager.requestLocationUpdates(request, tencentLocationListener);
        String uuid = UUID.randomUUID().toString();
        listenerMap.put(uuid, tencentLocationListener);
        // The callback text is stored under the same UUID as its listener.
        localJsMap.put(uuid, callBack);
        return uuid;
    }

    @JavascriptInterface
    public String startLocationInfo(final String callBack) {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setAllowCache(true);
        request.setAllowGPS(true);
        // ADMIN_AREA level adds nation, province, city, district and name, and coordinates here
        // are GCJ02 rather than WGS84.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(webView.getContext());
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        TencentLocationListener tencentLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                LoctionEntity loctionEntity = new LoctionEntity();
                loctionEntity.longitude = tencentLocation.getLongitude();
                loctionEntity.latitude = tencentLocation.getLatitude();
                loctionEntity.nation = tencentLocation.getNation();
                loctionEntity.province = tencentLocation.getProvince();
                loctionEntity.city = tencentLocation.getCity();
                loctionEntity.district = tencentLocation.getDistrict();
                loctionEntity.name = tencentLocation.getName();

                final StringBuilder stringBuilder = new StringBuilder();
                // The JSON is embedded as a JS string literal with its quotes escaped, so
                // {"city":"X"} becomes var jsLocationData = "{\"city\":\"X\"}"; the callback
                // script receives a string and has to parse it itself.
                stringBuilder.append("javascript:")
                        .append("var jsLocationData = \"").append(new Gson().toJson(loctionEntity).replaceAll("\"", "\\\\\"")).append("\"").append(";")
                        .append(callBack).append(";");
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
        locationManager.requestLocationUpdates(request, tencentLocationListener);
        String uuid = UUID.randomUUID().toString();
        // Unlike startLocation, no callback text is stored in localJsMap.
        listenerMap.put(uuid, tencentLocationListener);
        return uuid;
    }

    @JavascriptInterface
    public void reMoveLocation(String uuid) {
        TencentLocationManager locationManager = TencentLocationManager.getInstance(webView.getContext());

        // Unknown or already removed UUIDs are ignored.
        TencentLocationListener listener = listenerMap.get(uuid);
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listenerMap.remove(uuid);
        }
    }


    @JavascriptInterface
    public void stopLocation() {
        TencentLocationManager locationManager = TencentLocationManager.getInstance(webView.getContext());
        // Every registered listener is removed first, and the map is cleared once after the loop,
        // so the key set is never modified while it is being iterated.
        Set<String> uuidSets = listenerMap.keySet();
        for (String key : uuidSets) {
            TencentLocationListener listener = listenerMap.get(key);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
        listenerMap.clear();
    }

    @JavascriptInterface
    public void showExitDialog() {
        // The message formats the app's display label into the exit_dialog_message resource
        // string.
        new AlertDialog.Builder(webView.getContext())
                .setTitle(activity.getString(R.string.exit_dialog_title))
                .setMessage(String.format(activity.getString(R.string.exit_dialog_message), activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString()))
                .setIcon(webView.getContext().getApplicationInfo().icon)
                .setNegativeButton(activity.getString(R.string.exit_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(activity.getString(R.string.exit_dialog_exit),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // exitAPP starts ExitActivity, and System.exit(0) then ends the process.
                    exitAPP();
                    java.lang.System.exit(0);
                }
            }).create().show();
    }

    /**
     * Location listeners keyed by the UUID handed back to the page; instance fields are
     * initialised before the constructor body runs, so their position after the methods does not
     * matter.
     */
    private Map<String, TencentLocationListener> listenerMap = new HashMap<>();
    /**
     * Callback text of startLocation, keyed by the same UUID as its listener.
     */
    private Map<String, String> localJsMap = new HashMap<>();

    @JavascriptInterface
    public void clearCache() {
        ClearData.clearData(webView.getContext());


    }

    /**
     * 获取js版本号
     */
    @JavascriptInterface
    public String getJSVersion() {
        // Fixed bridge version string, independent of the app's own version.
        return VERSION_CODE;
    }


    /**
     * 升级
     */
    @JavascriptInterface
    public void checkUpdate() {

    }

    /**
     * 显示Toast
     */
    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showToastLong(String message, int length) {
        // length goes straight to Toast.makeText, so the page passes Toast.LENGTH_SHORT (0) or
        // Toast.LENGTH_LONG (1).
        Toast.makeText(activity, message, length).show();
    }


    @JavascriptInterface
    public void androidGoBack() {

        // JavaScript interface methods run on a WebView background thread, so WebView and fragment
        // access is moved to the UI thread.
        webViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(webView.getUrl());
                String lastPathSegment = uri.getLastPathSegment();

                WebViewConfig webViewConfig = webViewFragment.getWebViewConfig();

                // A configured indexUrl whose path appears, case-insensitively, inside the current
                // path counts as the home page, so the fragment's backCall(false) handles it
                // instead of history; e.g. indexUrl path /app/home and current path /app/home
                // match.
                if (webViewConfig != null && StringUtils.isNotBlank(webViewConfig.indexUrl) && StringUtils.contains(uri.getPath().toLowerCase(), Uri.parse(webViewConfig.indexUrl).getPath().toLowerCase())) {
                    webViewFragment.backCall(false);
                } else if ((lastPathSegment != null
                        && (webViewConfig == null || StringUtils.isBlank(webViewConfig.indexUrl)
                ) && lastPathSegment.toLowerCase().startsWith("index") || lastPathSegment != null && lastPathSegment.toLowerCase().startsWith("login"))) {
                    webViewFragment.backCall(false);
                } else if (!webView.canGoBack()) {
                    webViewFragment.backCall(false);
                } else {
                    webView.goBack();
                }

            }
        });

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no CALL_PHONE permission is needed.
     */
    private static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void mapPut(String key, String value) {
        // Overwrites any earlier value for key in the shared static map.
        JS_MAP.put(key, value);
    }

    @JavascriptInterface
    public String mapGet(String key) {
        // Returns null when the key was never put.
        return JS_MAP.get(key);
    }

    /**
     * 发送短信
     */
    private static void sendSMS(Context context, String phone, String content) {
        // The smsto: URI opens a messaging app with the recipient set, and the sms_body extra
        // pre-fills the text; the user still sends it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    /**
     * 插入联系人
     */
    private static long insertContacts(Context context, String name, String phone) {
        ContentValues values = new ContentValues();
        //首先向RawContacts.CONTENT_URI执行一个空值插入，
        //目的是获取系统返回的rawContactId
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // Both data rows below point at this id through RAW_CONTACT_ID, so this insert has to come
        // first.
        long rawContactId = ContentUris.parseId(rawContactUri);
        // values is reused, so it is cleared between inserts to keep one row's keys out of the
        // next.
        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        //内容类型
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        //联系人名字
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        //向联系人URI添加联系人名字
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        //联系人的电话号码
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        //电话类型
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        //向联系人电话号码URI添加电话号码
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        return rawContactId;
    }


    /**
     * 打开录像
     */
    @JavascriptInterface
    public void openVideo() {
        Intent intent = new Intent();
        intent.setAction("android.media.action.VIDEO_CAPTURE");
        // startActivity throws ActivityNotFoundException when no installed app handles the action.
        activity.startActivity(intent);
    }

    /**
     * 打开相机拍照
     */
    @JavascriptInterface
    public void openCAPTURE() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Started with startActivity, not for a result, so the captured image does not come back
        // to the page.
        activity.startActivity(intent);


    }

    /**
     * 打开录音机
     */
    @JavascriptInterface
    public void openSOUND() {

        Intent SoundRecorderIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
        activity.startActivity(SoundRecorderIntent);

    }

    @JavascriptInterface
    public void badgerApplyCount(int count) {
        // Sets the launcher icon badge through ShortcutBadger; whether it shows depends on the
        // launcher.
        ShortcutBadger.applyCount(activity, count);
    }

    @JavascriptInterface
    public void badgerRemove() {
        ShortcutBadger.removeCount(activity);
    }

    @JavascriptInterface
    public void putShareStore(String key, String value) {
        // apply writes to disk asynchronously, but a getShareStore right after still sees the new
        // value from the in-memory copy.
        activity.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public String getShareStore(String key) {
        // Missing keys return an empty string rather than null.
        return activity.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Kept per instance and not persisted: a new AndroidFragmentJs starts at true again.
     */
    private boolean firstOpen = true;

    @JavascriptInterface
    public boolean isFirstOpen() {
        // Only the first call on this instance returns true.
        if (firstOpen) {
            firstOpen = false;
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean startNvi(double endLon, double endLat) {
        // Only the destination is set before the choice is handed to MapToast; true is returned
        // unless showChooseMap throws.
        NviVo nviVo = new NviVo();
        nviVo.endLon = endLon;
        nviVo.endLat = endLat;

        MapToast mapToast = new MapToast();

        mapToast.showChooseMap(activity, nviVo);
        return true;
    }

    /**
     * 设置当前界面竖着屏幕（WebViewFragment 每页加载完按 meta screen-orientation 调用）
     */
    @JavascriptInterface
    public boolean setScreenOrientationPortrait() {
        // The first argument is the orientation that triggers a change, so portrait is requested
        // only while the screen is currently landscape.
        return setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 设置当前界面水平屏幕
     */
    @JavascriptInterface
    public boolean setScreenOrientationLandscape() {
        return setScreenOrientation(Configuration.ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * A request is made only while the configuration equals currentOrientation; e.g.
     * setScreenOrientationLandscape while already landscape compares LANDSCAPE with PORTRAIT,
     * requests nothing and still returns true.
     */
    private boolean setScreenOrientation(int currentOrientation, final int requestedOrientation) {
        try {
            // Any exception, such as a null activity once the fragment has left it, is caught and
            // reported as false.
            final Activity activity = webViewFragment.getActivity();
            //当前方向不同时才重设，减少重设屏幕的操作
            if (activity.getResources().getConfiguration().orientation == currentOrientation) {
                // The request is posted to the UI thread because bridge calls arrive on a
                // background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(requestedOrientation);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
