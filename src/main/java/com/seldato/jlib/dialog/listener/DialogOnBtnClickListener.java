package com.seldato.jlib.dialog.listener;

/**
 * 对话框按钮点击监听
 */
public interface DialogOnBtnClickListener {
    /**
     * @param btnId 0:取消  1:确定
     */
    void onBtnClick(int btnId);
}
