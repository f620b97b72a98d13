/*
 * Shows a one-button notice dialog with an optional title, a scrollable message and a confirm
 * button. Text given to the setters is kept in fields and, once onCreate has found the views, is
 * also written straight to them. onCreate reads those fields, so values set before the dialog is
 * first shown still appear. Pressing confirm reports code 1 to the listener, if one is set, and
 * then dismisses the dialog.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;

public class ConfirmTipDialog extends BaseDialog implements View.OnClickListener {

    private String title; //标题
    private String msg; //数据
    private String confirmText = null; //确认按钮

    private Context context;
    private TextView confirmTV;
    private TextView titleTV;
    private TextView msgTV;
    private LinearLayout titleLayout;

    /**
     * Optional; when it is null, confirm only dismisses the dialog.
     */
    private DialogOnBtnClickListener onBtnClickListener = null; //按钮点击监听接口
    public ConfirmTipDialog(Context context){
        super(context, R.style.libdroid_dialog_theme);
        this.context = context;
    }

    /**
     * 设置确认按钮点击监听
     * @param onBtnClickListener
     */
    public void setOnBtnClickListener(DialogOnBtnClickListener onBtnClickListener){
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libdroid_dialog_confirm_tip_view);

        setWindow();
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);
        titleTV = (TextView) findViewById(R.id.title_tv);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // A null or empty title hides the whole title row instead of leaving a blank bar.
        if(!TextUtils.isEmpty(title)){
            titleLayout.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        }else{
            titleLayout.setVisibility(View.GONE);
        }

        msgTV = (TextView) findViewById(R.id.msg_tv);
        // Lets a message taller than the view scroll inside the text view.
        msgTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(!TextUtils.isEmpty(msg)){
            msgTV.setText(msg);
        }

        confirmTV = (TextView) findViewById(R.id.confirm_tv);
        confirmTV.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirmText)){
            confirmTV.setText(confirmText);
        }
    }

    /**
     * 设置确认按钮文字
     * @param confirmText 文字
     */
    public void setConfirmText(String confirmText){
        this.confirmText = confirmText;
        // Before onCreate, confirmTV is null and onCreate applies the stored text later; an empty
        // value keeps the text already on the button.
        if(confirmTV != null && !TextUtils.isEmpty(this.confirmText)){
            confirmTV.setText(this.confirmText);
        }
    }
    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
        // Unlike the other setters, an empty title hides the title row. titleTV and titleLayout
        // are found together in onCreate, so a non-null titleTV means titleLayout is set too.
        if(titleTV != null && !TextUtils.isEmpty(this.title)){
            titleLayout.setVisibility(View.VISIBLE);
            titleTV.setText(this.title);
        }else if(titleLayout != null){
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if(msgTV != null && !TextUtils.isEmpty(this.msg)){
            msgTV.setText(this.msg);
        }
    }

    public TextView getConfirmTV(){
        return confirmTV;
    }

    public TextView getTitleTV() {
        return titleTV;
    }

    public TextView getMsgTV(){
        return msgTV;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.confirm_tv){ //确认按钮
            if(onBtnClickListener != null){
                onBtnClickListener.onBtnClick(1);
            }
            dismiss();
        }
    }
}
