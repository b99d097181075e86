/*
 * Plain record of one installed app, filled by ApkUtils.getAppList.
 */
package dorsaza.com.webview.library.js.entity;

/**
 * 已安装的应用
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public boolean isSystem;
}
