// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, no registry serves it). The Umeng update service
// is gone, so every check answers "no update" (status 1) to the listener on the main thread; there is never a
// download or an update dialog.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setOnDownloadListener(UmengDownloadListener listener) {
        // nothing is downloaded
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        // no check goes over the network
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        // there is never an update to pop up
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        // there is never an update to show
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse()));
        }
    }
}
