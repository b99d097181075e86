package com.dorsaza.update.Interface;

import com.dorsaza.update.bean.UpdateStatus;

/**
 * Dialog监听
 */
public interface UpdateDialogButtonListener {

    /**
     * Dialog监听
     * @param button 点击的按钮对应的状态
     */
    public void onClick(UpdateStatus button);
}
