/*
 * Builds a navigation Intent, in a fixed order, for each of three map apps that is installed, each
 * pointing at the NviVo end point. The choice is then made on the main thread. If none is
 * installed, a toast appears. If only one is installed, or the context is not an Activity, the
 * first Intent is launched directly. Otherwise a dialog lists the names in the same order as
 * intents, so the clicked index picks the matching Intent.
 */
package dorsaza.com.webview.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import dorsaza.com.webview.library.pojo.NviVo;

/**
 * 选择已安装的地图应用导航到终点（坐标按 gcj02）
 */
public class MapToast {

    private static final String PKG_BAIDU = "com.baidu.BaiduMap";
    private static final String PKG_AMAP = "com.autonavi.minimap";
    private static final String PKG_TENCENT = "com.tencent.map";

    /**
     * 列出已安装的地图应用：多个时弹框选择，一个时直接打开，没有时提示。可在任意线程调用。
     */
    public void showChooseMap(final Context context, NviVo nviVo) {
        // String.valueOf of the coordinates goes straight into the URIs, so 39.9 and 116.4 become
        // latlng:39.9,116.4.
        String lat = String.valueOf(nviVo.endLat);
        String lon = String.valueOf(nviVo.endLon);
        // The caller's package name is passed to each map app as its source parameter.
        String pkg = context.getPackageName();
        final List<String> names = new ArrayList<>();
        final List<Intent> intents = new ArrayList<>();
        if (ApkUtils.isAppInstalled(context, PKG_BAIDU)) {
            names.add("百度地图");
            intents.add(mapIntent(PKG_BAIDU, "baidumap://map/direction?destination=latlng:" + lat + "," + lon
                    + "|name:终点&coord_type=gcj02&mode=driving&src=" + pkg));
        }
        if (ApkUtils.isAppInstalled(context, PKG_AMAP)) {
            names.add("高德地图");
            intents.add(mapIntent(PKG_AMAP, "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lon
                    + "&dname=终点&dev=0&t=0&sourceApplication=" + pkg));
        }
        if (ApkUtils.isAppInstalled(context, PKG_TENCENT)) {
            names.add("腾讯地图");
            intents.add(mapIntent(PKG_TENCENT, "qqmap://map/routeplan?type=drive&tocoord=" + lat + "," + lon
                    + "&referer=" + pkg));
        }
        // The install checks run on the calling thread; the toast, dialog and launch are posted to
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (intents.isEmpty()) {
                    Toast.makeText(context, "未安装地图应用", Toast.LENGTH_SHORT).show();
                } else if (intents.size() == 1 || !(context instanceof Activity)) {
                    start(context, intents.get(0));
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("选择地图")
                            .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    start(context, intents.get(which));
                                }
                            })
                            .show();
                }
            }
        });
    }

    private static Intent mapIntent(String pkg, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the Intent to that one app, so no other handler of the URI scheme is
        // offered.
        intent.setPackage(pkg);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch error, such as no activity that handles the URI, becomes a toast instead
            // of propagating.
            Toast.makeText(context, "打开地图失败", Toast.LENGTH_SHORT).show();
        }
    }
}
