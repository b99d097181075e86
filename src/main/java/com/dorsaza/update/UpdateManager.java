/*
 * Runs a process-wide update check held entirely in static state. Callers set listeners and
 * options through the setters, then call update(context), which records the package name and
 * installed version code, reads the app key from manifest meta-data when none is set, and applies
 * the Wi-Fi rule before getDate fetches an UpdateResponse with AndroidNetworking. The response is
 * passed through sethandler to a Handler, which compares newVersion with the installed version
 * code and, when it is newer, tells the listener and may open UpdateDialogActivity. The context
 * kept by update() is the one used to start that activity.
 */
package com.dorsaza.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.dorsaza.update.Interface.DownloadListener;
import com.dorsaza.update.Interface.LcChuangUpdateListener;
import com.dorsaza.update.Interface.UpdateDialogButtonListener;
import com.dorsaza.update.bean.UpdateResponse;
import com.dorsaza.update.bean.UpdateStatus;
import com.dorsaza.update.config.UpdateConfig;
import com.dorsaza.utils.APKUtils;

public class UpdateManager {

    public static LcChuangUpdateListener mUpdateListener;//获取是否更新的返回
    public static UpdateDialogButtonListener mDialogButtonListener;//获取Dialog点击后的按钮返回
    public static DownloadListener mDownloadListener;//获取下载进度监听
    public static String DORSAZA_APPKEY;//APPKEY
    public static boolean isWIFI;
    public static boolean mNotification = true;//是否使用弹出通知栏
    public static boolean updateAutoPopup = true;//是否自动弹出更新dialog
    public static String packageName;//包名
    /**
     * Stored as a float so it compares directly with newVersion parsed by Float.valueOf: a
     * newVersion of "205" against an installed 204 gives 205.0 > 204.0 and triggers an update.
     */
    public static float versionCode;//版本号
    public static String WSURL;//更新地址
    private static Context mContext;
    public static final int UPDATE = 1;

    public static void update(Context context) {
        packageName = context.getPackageName();
        versionCode = GetVersion(context);
        mContext = context;

        // Only a null or empty key is replaced, so a key set with setLVCHUANGAPPKEY takes
        // precedence over the manifest value.
        if (TextUtils.isEmpty(DORSAZA_APPKEY)) {
            DORSAZA_APPKEY = getDorsaZaAppKey(context);
        }

        // With isWIFI true and no Wi-Fi, no request is made and the caller gets NotWifi or a
        // toast. Otherwise, off Wi-Fi, the listener gets NotWifi and the check still runs, so it
        // may later also receive YES.
        if (isWIFI && !APKUtils.isWifi(context)) {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdateReturned(UpdateStatus.NotWifi, null);
            } else
                Toast.makeText(context, "您设置在非wifi下不可更新！", Toast.LENGTH_LONG).show();
        } else {
            if (!APKUtils.isWifi(context)) {
                if (mUpdateListener != null) {
                    mUpdateListener.onUpdateReturned(UpdateStatus.NotWifi, null);
                }
            }

            getDate();
        }

    }

    /**
     * The integer versionCode becomes a float; if the package is not found it returns 0, so any
     * positive newVersion counts as newer.
     */
    public static float GetVersion(Context context) {
        try {
            return Float.valueOf(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void getDate() {
        // The URL is built once from the configured base plus the app key and then reused; a later
        // key change has no effect unless WSURL is reset to null.
        if (WSURL == null) {
            WSURL = UpdateConfig.getUpdateUrl() + DORSAZA_APPKEY;
        }
        AndroidNetworking.get(WSURL).build().getAsObject(UpdateResponse.class, new ParsedRequestListener<UpdateResponse>() {

            @Override
            public void onResponse(UpdateResponse response) {
                sethandler(response);
            }

            @Override
            public void onError(ANError anError) {
                // Network errors are only printed, and the listener receives no callback.
                System.out.println(anError);

            }
        });

    }

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE) {
                // Objects from sethandler are UpdateResponse instances, so this branch matches
                // only a message whose obj is the String "Timeout".
                if (msg.obj.equals("Timeout")) {
                    if (mUpdateListener != null) {
                        mUpdateListener.onUpdateReturned(UpdateStatus.Timeout, null);
                    }
                } else {
                    UpdateResponse response = (UpdateResponse) msg.obj;
                    try {
                        // Only a strictly greater version is acted on; equal or lower versions
                        // produce no callback, and a newVersion that cannot be parsed is caught
                        // and only logged.
                        if (Float.valueOf(response.getNewVersion()) > versionCode) {
                            if (mUpdateListener != null) {
                                mUpdateListener.onUpdateReturned(UpdateStatus.YES, response);
                            }
                            if (updateAutoPopup) {
                                Intent intent = new Intent(mContext, UpdateDialogActivity.class).putExtra("update", response);
                                // Starting an activity from a context that is not an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                if (!(mContext instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                mContext.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("UpdateManager", "66行左右出错");
                    }
                }
            }
        }
    };

    /**
     * Wraps the response as an UPDATE message so that the comparison and the activity start run on
     * the handler's thread.
     */
    private static void sethandler(Object response) {
        Message msg = new Message();
        msg.obj = response;
        msg.what = UPDATE;
        handler.sendMessage(msg);
    }


    /**
     * Reads the DORSAZA_APPKEY entry from the application's manifest meta-data; it returns "" when
     * the package is not found and null when the key is absent.
     */
    private static String getDorsaZaAppKey(Context context) {
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        //获取包信息
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            //获取信息
            Bundle metaData = info.metaData;
            return metaData
                    .getString("DORSAZA_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        UpdateManager.updateAutoPopup = updateAutoPopup;
    }

    public static void setUpdateListener(LcChuangUpdateListener updateLintener) {
        mUpdateListener = updateLintener;
    }

    public static void setDialogListener(UpdateDialogButtonListener dialogListener) {
        mDialogButtonListener = dialogListener;
    }


    /**
     * Must be called before the first check, because getDate caches the URL built from the key.
     */
    public static void setLVCHUANGAPPKEY(String appkey) {
        DORSAZA_APPKEY = appkey;
    }

    public static void setWifiDown(boolean WIFI) {
        isWIFI = WIFI;
    }

    public static void setNotification(boolean notification) {
        mNotification = notification;
    }

    /**
     * A URL set here is used as is, without the app key appended, and stops getDate from building
     * its own.
     */
    public static void setWSURL(String WSURL) {
        UpdateManager.WSURL = WSURL;
    }

}
