/*
 * Stands in for the Android system in Robolectric tests by starting the app's activities, granting
 * every permission they ask for and recording each screen reached. launch builds the package's
 * launcher intent and hands it to start, which creates one activity. follow then loops over the
 * main looper, answers new permission requests and starts the intents the app queued for its own
 * package, until a round changes nothing. The reached list and answered set are shared across
 * those calls. until and savePng are static helpers for waiting on background work and capturing a
 * screen.
 */
package com.dorsaza.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for a run under Robolectric: starts each activity of the app that the app starts,
 * grants the permissions it asks for, and nothing more.
 */
public class Host {

    /**
     * Every activity created by start, in start order; tests compare its classes with the expected
     * screen sequence.
     */
    public final List<Activity> reached = new ArrayList<>();
    /**
     * Compared by identity, so each PermissionsRequest object is granted once even if
     * getLastRequestedPermission hands it back on later rounds; otherwise follow would count it as
     * progress every round.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Starts the manifest's launcher activity, with the given extras. */
    public Activity launch(Intent extras) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        // Follows on, so the caller gets the screen where the app comes to rest rather than the
        // launcher.
        return follow(start(launch));
    }

    /** Starts one activity as the system would for an explicit intent. */
    public Activity start(Intent intent) {
        try {
            // Needs an explicit component; a class that is not on the classpath surfaces as
            // IllegalStateException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the full create/start/resume sequence and makes the window visible before
            // the activity is returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            reached.add(activity);
            System.out.println("screen: " + cls.getName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants what the activity asked for and starts the activities the app started, until it rests. */
    public Activity follow(Activity current) {
        // At most 20 rounds, stopping at the first one where nothing moved. For example, a round
        // that grants the launcher's request and starts PermissionsActivity is followed by one
        // that grants its request and starts WebViewActivity, and a third idle round returns
        // WebViewActivity.
        for (int round = 0; round < 20; round++) {
            // Idles first so posted work runs and any startActivity or permission request it makes
            // is queued before being inspected.
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = false;
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                // Grants in the shadow before the callback, so permission checks made inside
                // onRequestPermissionsResult already see them granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                moved = true;
            }
            Intent next;
            while ((next = nextOwnActivity()) != null) {
                // The newest activity becomes current, and its own permission request is looked at
                // on the next round.
                current = start(next);
                moved = true;
            }
            if (!moved) {
                break;
            }
        }
        return current;
    }

    /**
     * Drains the started-activity queue and discards implicit intents and those for other
     * packages, returning the first one aimed at this app, or null.
     */
    private Intent nextOwnActivity() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the main looper while the app's background work (threads, okhttp) goes on, until done holds (at most ~20 s). */
    public static void until(BooleanSupplier done) {
        // Up to 1000 polls 20 ms apart; the sleep gives background threads time to post their
        // results to the looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle and check, so a condition met during the final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void savePng(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Clamped to at least 1×1, because Bitmap.createBitmap rejects a zero width or height, as
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
