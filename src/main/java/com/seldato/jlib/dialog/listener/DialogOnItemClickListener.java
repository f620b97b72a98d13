package com.seldato.jlib.dialog.listener;

/**
 * 列表选择对话框的选项点击监听
 */
public interface DialogOnItemClickListener {
    /**
     * @param name 显示的名称
     * @param value 对应的值(未设置值列表时与名称相同)
     * @param position 位置
     */
    void onItemClick(String name, String value, int position);
}
