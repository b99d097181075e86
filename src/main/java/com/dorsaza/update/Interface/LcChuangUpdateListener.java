package com.dorsaza.update.Interface;

import com.dorsaza.update.bean.UpdateResponse;
import com.dorsaza.update.bean.UpdateStatus;

/**
 * 服务器返回参数后的监听
 */
public interface LcChuangUpdateListener {

    /**
     * 服务器返回参数后的监听
     * @param updateStatus 是否更新
     * @param updateInfo  更新结果,当updateStatus为YES 返回更新信息
     */
    public void onUpdateReturned(UpdateStatus updateStatus, UpdateResponse updateInfo);
}
