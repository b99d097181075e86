package com.dorsaza.update.bean;

/**
 * 更新状态
 */
public enum UpdateStatus {
    /**
     * 有新版本
     */
    YES,
    /**
     * 设置了仅wifi更新，当前不是wifi
     */
    NotWifi,
    /**
     * 请求超时
     */
    Timeout,
    /**
     * Dialog点击了立即更新
     */
    Update,
    /**
     * Dialog勾选了忽略该版本
     */
    Ignore,
    /**
     * Dialog取消勾选忽略该版本
     */
    NotIgnore,
    /**
     * Dialog点击了以后再说
     */
    NotNow
}
