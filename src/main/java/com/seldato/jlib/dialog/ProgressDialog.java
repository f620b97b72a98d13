/*
 * Shows a progress bar with a line of message text in a dialog that does not close on outside
 * touches. The message and text size are stored and applied in onCreate, or applied at once when
 * the text view already exists.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends BaseDialog {

    private Context context;
    private String msgText; //显示文字
    /**
     * -1 means no size was set, so the layout's own size is kept.
     */
    private int textSize = -1; //文字大小

    private TextView msgTV;
    private ProgressBar progress;
    public ProgressDialog(Context context) {
        super(context, R.style.libdroid_dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libdroid_dialog_progress);
        setCanceledOnTouchOutside(false);

        msgTV = (TextView) findViewById(R.id.ui_progress_tv);
        progress = (ProgressBar) findViewById(R.id.ui_progress_pb);

        // Only null is skipped, so an empty message clears the layout's default text.
        if(msgText != null){
            msgTV.setText(msgText);
        }
        if(textSize != -1){
            msgTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); //sp
        }
    }

    /**
     * 设置显示内容
     * @param msgText 内容
     */
    public void setMsg(String msgText){
        this.msgText = msgText;
        if(msgTV != null && this.msgText != null){
            msgTV.setText(this.msgText);
        }
    }

    /**
     * 设置显示文字大小
     * @param textSize 文字大小(sp)
     */
    public void setTextSize(int textSize){
        this.textSize = textSize;
        if(msgTV != null){
            msgTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); //sp
        }
    }

    /**
     * 设置进度条样式
     * @param drawable
     */
    public void setIndeterminateDrawable(Drawable drawable){
        // progress is assigned only in onCreate and this value is not stored, so it must be called
        // after the dialog is created.
        progress.setIndeterminateDrawable(drawable);
    }
}
