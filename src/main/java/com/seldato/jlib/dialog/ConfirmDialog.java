/*
 * Shows a confirmation dialog with an optional title, a scrollable message and cancel and confirm
 * buttons, placed by setWindow from the base class. It follows the same steps as
 * ConfirmBottomDialog but with its own layout: setter values given before onCreate are stored and
 * applied there, and later ones go to the views at once. Each button calls the
 * DialogOnBtnClickListener, 0 for cancel and 1 for confirm, and then closes the dialog.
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

/**
 * 自定义确认对话框
 */
public class ConfirmDialog extends BaseDialog implements
		android.view.View.OnClickListener
{

	private Context context;

	/** 头标题 */
	private TextView titleTV;
	private LinearLayout titleLayout;

	/** 提示信息 */
	private TextView msgTV;

	/** 取消按钮 */
	private TextView cancelTV;

	/** 确定按钮 */
	private TextView confirmTV;

	/** 头标题 */
	private String title;

	/** 提示信息 */
	private String msg;

	private String confirmText = null;// 确定按钮的文字
	private String cancelText = null;// 取消按钮的文字

	/** 监听按钮点击事件 */
	private DialogOnBtnClickListener onBtnClickListener = null;

	/**
	 * Views are found only in onCreate, so the getters return null until then.
	 */
	public ConfirmDialog(Context context) {
		super(context, R.style.libdroid_dialog_theme);

		this.context = context;
	}

	/**
	 * 监听按钮点击事件
	 * 
	 * @param onBtnClickListener
	 */
	public void setOnBtnClickListener(
			DialogOnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.libdroid_dialog_confirm_view);
		setWindow();
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		// An empty or null title hides the whole title bar.
		if (!TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		// 提示信息
		msgTV = (TextView) findViewById(R.id.msg_tv);
		// Lets a long message scroll inside its own view.
		msgTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (!TextUtils.isEmpty(msg)) {
			msgTV.setText(msg);
		}

		// 取消按钮
		cancelTV = (TextView) findViewById(R.id.cancel_tv);
		cancelTV.setOnClickListener(this);

		if (!TextUtils.isEmpty(cancelText)) {
			cancelTV.setText(cancelText);
		}

		// 确认按钮
		confirmTV = (TextView) findViewById(R.id.confirm_tv);
		confirmTV.setOnClickListener(this);

		if (!TextUtils.isEmpty(confirmText)) {
			confirmTV.setText(confirmText);
		}
	}

	/**
	 * 设置确认按钮文字
	 * 
	 * @param confirmText
	 */
	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
		// An empty text is stored but leaves the current label unchanged.
		if (confirmTV != null && !TextUtils.isEmpty(this.confirmText)) {
			confirmTV.setText(this.confirmText);
		}
	}

	/**
	 * 设置取消按钮文字
	 * 
	 * @param cancelText
	 */
	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
		if (cancelTV != null && !TextUtils.isEmpty(this.cancelText)) {
			cancelTV.setText(this.cancelText);
		}
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		this.title = text;
		// Unlike the other setters, an empty title hides the title bar once the views exist.
		if (titleTV != null && !TextUtils.isEmpty(this.title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(this.title);
		} else if (titleLayout != null) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置提示信息
	 * 
	 * @param msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		if (msgTV != null && !TextUtils.isEmpty(this.msg)) {
			msgTV.setText(this.msg);
		}
	}

	/**
	 * 获取确认按钮对象
	 * 
	 * @return
	 */
	public TextView getConfirmTV() {
		return confirmTV;
	}

	/**
	 * 获取取消按钮对象
	 * 
	 * @return
	 */
	public TextView getCancelTV() {
		return cancelTV;
	}

	/**
	 * 获得对话框标题
	 * 
	 * @return
	 */
	public TextView getTitleTV() {
		return this.titleTV;
	}

	/**
	 * 获得对话框信息内容
	 * 
	 * @return
	 */
	public TextView getMsgTV() {
		return this.msgTV;
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss; with no listener the dialog still closes.
		if (v.getId() == R.id.cancel_tv) {// 取消
			if (onBtnClickListener != null) {
				onBtnClickListener.onBtnClick(0);
			}

			this.dismiss();
		} else if (v.getId() == R.id.confirm_tv) {// 确定
			if (onBtnClickListener != null) {
				onBtnClickListener.onBtnClick(1);
			}

			this.dismiss();
		}
	}

}
