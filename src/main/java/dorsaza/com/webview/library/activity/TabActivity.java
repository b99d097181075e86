/*
 * WebViewActivity variant whose update hook does nothing and whose exit just finishes the
 * activity, leaving key handling to the parent.
 */
package dorsaza.com.webview.library.activity;

import android.view.KeyEvent;

public class TabActivity extends WebViewActivity {

    public TabActivity() {
        super();
    }

    @Override
    protected void update() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void exit() {
        finish();
    }
}
