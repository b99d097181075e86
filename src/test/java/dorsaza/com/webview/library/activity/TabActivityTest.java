/*
 * A page's androidjs.startTab opens a TabActivity on the given URL. The tab does not set an update
 * listener, and its exit finishes only the tab: the WebViewActivity stays and no other activity
 * starts.
 */
package dorsaza.com.webview.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorsaza.update.UpdateManager;
import com.dorsaza.webapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorsaza.com.webview.library.js.AndroidJs;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void startTabOpensTabActivityOnThatUrl() throws Exception {
        Host host = new Host();
        WebViewActivity web = (WebViewActivity) host.launch(new Intent().putExtra("url", "http://127.0.0.1:8080/hbaqi/"));
        AndroidJs androidjs = (AndroidJs) shadowOf(web.getWebView()).getJavascriptInterface("androidjs");
        // Clearing the listener first means a non-null value at the assertNull below could only
        // have been set by the tab.
        UpdateManager.setUpdateListener(null);

        String tabUrl = "http://127.0.0.1:8080/hbaqi/tab.html";
        // Called through BridgeThread so startTab runs off the main thread, as a page call would.
        BridgeThread.call(() -> { androidjs.startTab(tabUrl); return null; });
        TabActivity tab = (TabActivity) host.follow(web);
        assertEquals(tabUrl, shadowOf(tab.getWebView()).getLastLoadedUrl());
        assertNull(UpdateManager.mUpdateListener); // 不检查更新

        tab.exit();
        assertTrue(tab.isFinishing());
        // No ExitActivity or other activity is started by the tab's exit.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(web.isFinishing());
    }
}
