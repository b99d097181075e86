/*
 * Application class that adds nothing at startup beyond its parent and reports "zh" as the default
 * locale.
 */
package com.dorsaza.webapp;

import dorsaza.com.webview.library.app.MultiLanguageApp;

public class App extends MultiLanguageApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public String getDefaultLocale() {
        return "zh";
    }
}
