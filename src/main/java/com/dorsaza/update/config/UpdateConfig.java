/*
 * Gives the address used for update checks, resolved on each call from a runtime override, then a
 * system property, then a built-in default.
 */
package com.dorsaza.update.config;

/**
 * 更新配置
 */
public class UpdateConfig {

    /**
     * 默认的更新检查地址（后面直接拼接APPKEY）
     */
    public static final String DEFAULT_UPDATE_URL = "http://203.0.113.10:9101/update/app/";

    private static String updateUrl;

    /**
     * 更新检查地址：setUpdateUrl设置的地址，其次是系统属性 dorsaza.update.url，最后是默认地址
     */
    public static String getUpdateUrl() {
        // The override wins until setUpdateUrl(null) clears it; after that, the property or the
        // default applies again.
        if (updateUrl != null) {
            return updateUrl;
        }
        return System.getProperty("dorsaza.update.url", DEFAULT_UPDATE_URL);
    }

    /**
     * 设置更新检查地址，传null恢复默认
     */
    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }
}
