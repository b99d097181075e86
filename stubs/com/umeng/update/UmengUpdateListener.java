// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, no registry serves it): told the outcome of
// UmengUpdateAgent.update; status 0 means an update is available, 1 that there is none.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
