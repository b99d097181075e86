// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, no registry serves it): the type of
// UmengUpdateAgent.setOnDownloadListener's listener. Nothing is ever downloaded, so it is never called.
package com.umeng.update;

public interface UmengDownloadListener {
}
