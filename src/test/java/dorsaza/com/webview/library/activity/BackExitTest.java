/*
 * Checks WebViewActivity's back key and exit path. The back key is consumed and turned into a
 * javascript: URL that calls the page's goBack, or androidjs.androidGoBack if the page has none,
 * so the activity stays open. exit() shows an AlertDialog whose positive button finishes the
 * activity and starts ExitActivity with EXIT set and FLAG_ACTIVITY_CLEAR_TOP; ExitActivity then
 * finishes as soon as it starts.
 */
package dorsaza.com.webview.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.dorsaza.webapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dorsaza.com.webview.library.pojo.WebViewConfig;

@RunWith(RobolectricTestRunner.class)
public class BackExitTest {

    @Test
    public void backKeyRunsPageGoBackAndExitDialogClosesTheAppThroughExitActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // 如 MainActivity 不带 url 启动时（isExtra 为 false），只是地址指向本机
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewConfig.newBuilder().url("http://127.0.0.1:8080/hbaqi/").build().startActivity(caller);
        Host host = new Host();
        WebViewActivity web = (WebViewActivity) host.follow(caller);

        // A true return means the key was consumed rather than passed on to finish the activity.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:if(typeof(goBack)==\"function\"){goBack();}else{androidjs.androidGoBack();}",
                shadowOf(web.getWebView()).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // 首页上后退时网页调用的退出对话框，点“退出”
        web.exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // Masks the flag out, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(web.isFinishing());
        Activity exitActivity = host.start(exit);
        assertTrue(exitActivity.isFinishing());
    }
}
