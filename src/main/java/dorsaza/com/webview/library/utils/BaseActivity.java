/*
 * Base activity that wraps its context through LocaleManager.setLocale before attaching it, so
 * resources resolve in the saved language.
 */
package dorsaza.com.webview.library.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 库中各界面的基类：按应用设定的语言显示
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
