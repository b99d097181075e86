/*
 * Plain download request consumed by DownLoadUtils.downloadFile.
 */
package dorsaza.com.webview.library.js.entity;

/**
 * 网页请求下载的配置：下载地址、保存的文件名、是否先选择目录、保存目录
 */
public class DownLoadConfig {
    public String url;
    public String saveName;
    public boolean showPick;
    public String defPath;
}
