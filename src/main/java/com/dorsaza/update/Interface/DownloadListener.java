package com.dorsaza.update.Interface;

/**
 * 下载后结果
 */
public interface DownloadListener {

    /**
     * 开始下载
     */
    void OnDownloadStart();

    /**
     * 下载进度
     * @param process 当前进度
     */
    void OnDownloadUpdate(int process);

    /**
     * 下载结束
     */
    void OnDownloadEnd();
}
