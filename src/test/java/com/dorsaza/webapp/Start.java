package com.dorsaza.webapp;

import android.app.Activity;
import android.content.Intent;

import com.dorsaza.stub.UpdateServer;
import com.dorsaza.update.config.UpdateConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start run (README): boots the app from the manifest's launcher, or the activity named by -Dstart.activity,
 * with -Dstart.url as its "url" extra, and saves a picture of the last screen reached in target/start.png.
 * The update check goes to the stand-in update server, holding release 204 (the installed one) or -Dstart.update=<code>.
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
        updates.addRelease("hbaqi_shijiazhuang", Integer.getInteger("start.update", 204), "更新内容", new byte[1024]);
        UpdateConfig.setUpdateUrl(updates.getBaseUrl());
        Host host = new Host();
        String activity = System.getProperty("start.activity");
        Activity last;
        if (activity != null && !activity.isEmpty()) {
            last = host.follow(host.start(extras.setClassName("com.dorsaza.aqi.shijiazhuang", activity)));
        } else {
            last = host.launch(extras);
        }
        File png = new File("target/start.png");
        Host.savePng(last, png);
        System.out.println("last screen: " + last.getClass().getName() + ", picture: " + png.getAbsolutePath());
    }
}
