/*
 * Stores the chosen language code in the default SharedPreferences and returns a Context whose
 * resources use it. setLocale reads the saved code, falling back to the JVM default language,
 * while setNewLocale saves the new code first.
 */
package dorsaza.com.webview.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * 应用语言：保存所选语言并套用到 Context 的资源配置上
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language_key";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following getLanguage already sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, language).apply();
        return updateResources(context, language);
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default Locale, which affects formatting everywhere, not
        // only this Context.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Returns a new Context and leaves the passed one unchanged, so the caller must use the
        // result, as attachBaseContext does.
        return context.createConfigurationContext(config);
    }
}
