/*
 * Activity that closes itself on start; with the boolean extra "EXIT" set to true it also finishes
 * the activities below it in this task that share its affinity.
 */
package dorsaza.com.webview.library.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 退出应用：结束本任务中应用的全部界面
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finishAffinity();
        } else {
            finish();
        }
    }
}
