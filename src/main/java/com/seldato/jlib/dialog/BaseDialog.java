/*
 * Positions and sizes a dialog's window. Both protected helpers go through the private setWindow,
 * which sets the gravity and width on the window's layout attributes.
 */
package com.seldato.jlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.seldato.jlib.tool.ScreenUtils;

/**
 * 对话框基类:子类在setContentView之后调用setWindow(居中)或setWindowBottom(底部通栏)
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 居中显示,宽为屏幕的85%
     */
    protected void setWindow() {
        // For example, a 1080 px wide screen gives a 918 px wide dialog.
        setWindow(Gravity.CENTER, (int) (ScreenUtils.getScreenWidth(getContext()) * 0.85f));
    }

    /**
     * 从底部显示,与屏幕同宽
     */
    protected void setWindowBottom() {
        setWindow(Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void setWindow(int gravity, int width) {
        Window window = getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        // Assigning the attributes back is what makes the window apply the changed width.
        window.setAttributes(params);
    }
}
