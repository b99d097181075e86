package com.dorsaza.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorsaza.stub.AqiServer;
import com.dorsaza.stub.UpdateServer;
import com.dorsaza.update.config.UpdateConfig;
import com.dorsaza.webservice.Commons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start run (README): boots the app from the manifest's launcher, or the activity named by -Dstart.activity,
 * with -Dstart.url as its "url" extra, and saves a picture of the last screen reached in target/start.png.
 * The update check goes to the stand-in update server, holding release 204 (the installed one) or -Dstart.update=<code>.
 * The native screens (com.dorsaza.aqi.*) read the stand-in air-quality server on 127.0.0.1; the run waits for their
 * pages to load, and closes with the back key, as a user would, the screens the app put over the one started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Intent extras = new Intent();
        String url = System.getProperty("start.url");
        if (url != null && !url.isEmpty()) {
            extras.putExtra("url", url);
        }
        UpdateServer updates = new UpdateServer();
        // A 1 KiB body of zeros stands for the package. The version code defaults to 204 unless
        // -Dstart.update is set.
        updates.addRelease("hbaqi_shijiazhuang", Integer.getInteger("start.update", 204), "更新内容", new byte[1024]);
        UpdateConfig.setUpdateUrl(updates.getBaseUrl());
        Host host = new Host();
        String activity = System.getProperty("start.activity");
        Activity last;
        // These screens read the air-quality server, so it has to be set before the screen starts.
        if (activity != null && activity.startsWith("com.dorsaza.aqi.")) {
            AqiServer aqi = AqiServer.start();
            Commons.setServer(aqi.server());
            Activity first = host.start(extras.setClassName("com.dorsaza.aqi.shijiazhuang", activity));
            last = host.follow(first);
            // Goes back one screen at a time toward the first. It stops where back does not finish
            // the screen, and that screen is the one pictured. This assumes each screen was
            // started right after the one below it in reached.
            while (last != first && back(last)) {
                last = host.reached.get(host.reached.indexOf(last) - 1);
            }
            settle(last);
        } else if (activity != null && !activity.isEmpty()) {
            last = host.follow(host.start(extras.setClassName("com.dorsaza.aqi.shijiazhuang", activity)));
        } else {
            last = host.launch(extras);
        }
        File png = new File("target/start.png");
        Host.savePng(last, png);
        System.out.println("last screen: " + last.getClass().getName() + ", picture: " + png.getAbsolutePath());
    }

    /** Presses and releases the back key; true if that closed the screen. */
    private static boolean back(Activity activity) {
        // Down then up, as a key press delivers them; back is handled on the release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    /** Runs the main looper while the screen's loading dialog shows, then 2 s more for what its pages load (weather, images). */
    private static void settle(Activity activity) throws InterruptedException {
        // At most 1000 rounds of 20 ms (about 20 s). Each time this screen's progress dialog
        // shows, the deadline moves 2 s ahead.
        long end = System.currentTimeMillis() + 2000;
        for (int i = 0; i < 1000 && System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a progress dialog owned by this screen and still showing holds the wait
                // open.
                if (dialog instanceof ProgressDialog && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                    end = System.currentTimeMillis() + 2000;
                }
            }
            Thread.sleep(20);
        }
    }
}
