/*
 * Shows a dialog with an optional title, one text field, and cancel and confirm buttons. Values
 * given before show are kept in fields and applied in onCreate; after that, the setters also write
 * to the views directly. The buttons report 0 for cancel and 1 for confirm to the
 * DialogOnBtnClickListener. Cancel always dismisses. Confirm dismisses only when no listener is
 * set, so with a listener the dialog stays open after the callback.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;

public class EditDialog extends BaseDialog implements View.OnClickListener {

	private String title; //标题
	private String msg; //显示数据
	private String confirmText = null; //确认按钮文字
	private String cancelText = null; //取消按钮文字

	private Context context;
	private TextView cancelTV;
	private TextView confirmTV;
	private TextView titleTV;
	private EditText msgET;
	private LinearLayout titleLayout;

	private DialogOnBtnClickListener onBtnClickListener = null; //按钮点击监听接口
	public EditDialog(Context context){
		super(context, R.style.libdroid_dialog_theme);
		this.context = context;
	}

	/**
	 * 设置取消/确认按钮点击监听
	 * @param onBtnClickListener 点击监听接口
	 */
	public void setOnBtnClickListener(DialogOnBtnClickListener onBtnClickListener){
		this.onBtnClickListener = onBtnClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libdroid_dialog_edit_view);

		setWindow();
		// Outside touches do not cancel the dialog.
		setCanceledOnTouchOutside(false);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		if(!TextUtils.isEmpty(title)){
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		}else{
			titleLayout.setVisibility(View.GONE);
		}

		msgET = (EditText) findViewById(R.id.msg_et);
		if(!TextUtils.isEmpty(msg)){
			msgET.setText(msg);
			// Puts the cursor after the preset text, so typing adds to the end of it.
			msgET.setSelection(msgET.getText().length());
		}

		cancelTV = (TextView) findViewById(R.id.cancel_tv);
		cancelTV.setOnClickListener(this);
		if(!TextUtils.isEmpty(cancelText)){
			cancelTV.setText(cancelText);
		}

		confirmTV = (TextView) findViewById(R.id.confirm_tv);
		confirmTV.setOnClickListener(this);
		if(!TextUtils.isEmpty(confirmText)){
			confirmTV.setText(confirmText);
		}

		// When the field loses focus, the soft keyboard is hidden through InputMethodManager using
		// the field's window token.
		msgET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
				}
			}
		});
	}

	/**
	 * 设置确认按钮文字
	 * @param confirmText 文字
	 */
	public void setConfirmText(String confirmText){
		this.confirmText = confirmText;
		// Empty text keeps the button's current label; before onCreate only the field is set.
		if(confirmTV != null && !TextUtils.isEmpty(this.confirmText)){
			confirmTV.setText(this.confirmText);
		}
	}

	/**
	 * 设置取消按钮文字
	 * @param cancelText 文字
	 */
	public void setCancelText(String cancelText){
		this.cancelText = cancelText;
		if(cancelTV != null && !TextUtils.isEmpty(this.cancelText)){
			cancelTV.setText(this.cancelText);
		}
	}

	/**
	 * 设置标题
	 * @param title 标题
	 */
	public void setTitle(String title) {
		this.title = title;
		if(titleTV != null && !TextUtils.isEmpty(this.title)){
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(this.title);
		}else if(titleLayout != null){
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置显示数据
	 * @param msg 数据
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		// The cursor is not moved here, and a null or empty message leaves the field's current
		// text.
		if(msgET != null && !TextUtils.isEmpty(this.msg)){
			msgET.setText(this.msg);
		}
	}

	public String getMsg(){
		// Reads the field's current text, trims it and overwrites msg with it; for example, "  abc
		// " returns "abc". msgET exists only after onCreate.
		msg = msgET.getText().toString().trim();
		return msg;
	}

	public EditText getMsgET(){
		return msgET;
	}

	public TextView getConfirmTV(){
		return confirmTV;
	}

	public TextView getCancelTV(){
		return cancelTV;
	}

	public TextView getTitleTV() {
		return titleTV;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.cancel_tv){ //取消按钮
			if(onBtnClickListener != null){
				onBtnClickListener.onBtnClick(0);
			}
			dismiss();
		}else if(v.getId() == R.id.confirm_tv){ //确认按钮
			// With a listener set, the dialog is not dismissed here; only the no-listener case
			// closes it.
			if(onBtnClickListener != null){
				onBtnClickListener.onBtnClick(1);
			}else{
				dismiss();
			}
		}
	}
}
