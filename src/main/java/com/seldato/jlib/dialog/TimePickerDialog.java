/*
 * Hour-and-minute picker dialog: setters called before the dialog is created only store their
 * values in fields, and onCreate inflates the layout and copies those fields into the title row,
 * the TimePicker wheel and the two buttons; setters called afterwards also push straight to the
 * live views. Confirm hands the picker's Calendar to the OnModDateListener and then dismisses,
 * while cancel only dismisses.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.jlib.dialog.calendar.TimePicker;
import com.seldato.jlib.dialog.listener.OnModDateListener;

import java.util.Calendar;

/**
 * 时间选择器
 */
public class TimePickerDialog extends BaseDialog implements View.OnClickListener {
	private Context mContext;
	private TimePicker timePicker;

	private String confirmText = null;
	private String cancelText = null;

	private TextView cancelTV;
	private TextView confirmTV;
	private TextView titleTV;
	private LinearLayout titleLayout;
	private String title;

	private OnModDateListener onModTimeListener = null;

	/**
	 * The int 0xffffffff (-1) marks a styling field as not set, so onCreate leaves the
	 * TimePicker's own value for any field still holding it; the text size field uses the same
	 * marker.
	 */
	private int defaultColor = 0xffffffff;
	private int selectorColor = 0xffffffff;
	private int centerLineColor = 0xffffffff;
	private int wheelTextSize = 0xffffffff;
	private String hourLabel;
	private String minuteLabel;
	private Calendar initCalendar;
	private boolean keypadEnable = false; //数字键盘是否可用


	public TimePickerDialog(Context context) {
		super(context, R.style.libdroid_dialog_theme);
		mContext = context;
	}

	/**
	 * 点击确定后的回调监听
	 *
	 * @param onModTimeListener
	 */
	public void setOnModTimeListener(OnModDateListener onModTimeListener) {
		this.onModTimeListener = onModTimeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libdroid_dialog_picker_time_view);
		setWindow();
		// Touches outside the window do not close the dialog.
		setCanceledOnTouchOutside(false);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		// The title row is shown only for a non-empty title; a null or "" title hides the whole
		// row.
		if (!TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		timePicker = (TimePicker) findViewById(R.id.timer_picker);
		// Labels, calendar and styling stored by earlier setter calls are applied here, because
		// timePicker stays null until the lookup above.
		timePicker.setLabel(hourLabel, minuteLabel);
		if (initCalendar != null) {
			setCalendar(initCalendar);
		}

		//设置参数
		if (initCalendar != null) {
			setCalendar(initCalendar);
		}
		if (defaultColor != 0xffffffff) {
			timePicker.setDefaultColor(defaultColor);
		}
		if (selectorColor != 0xffffffff) {
			timePicker.setSelectorColor(selectorColor);
		}
		if (centerLineColor != 0xffffffff) {
			timePicker.setCenterLineColor(centerLineColor);
		}
		if (wheelTextSize != 0xffffffff) {
			timePicker.setTextSize(wheelTextSize);
		}
		timePicker.setKeypadEnable(keypadEnable);

		cancelTV = (TextView) findViewById(R.id.cancel_tv);
		cancelTV.setOnClickListener(this);
		// A null or empty text keeps the layout's own button text.
		if (!TextUtils.isEmpty(cancelText)) {
			cancelTV.setText(cancelText);
		}

		confirmTV = (TextView) findViewById(R.id.confirm_tv);
		confirmTV.setOnClickListener(this);
		if (!TextUtils.isEmpty(confirmText)) {
			confirmTV.setText(confirmText);
		}
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	/**
	 * Before onCreate timePicker is null, so this only records the value for onCreate to apply;
	 * the setters below follow the same pattern.
	 */
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		if (timePicker != null) {
			timePicker.setDefaultColor(defaultColor);
		}
	}

	public int getSelectorColor() {
		return selectorColor;
	}

	public void setSelectorColor(int selectorColor) {
		this.selectorColor = selectorColor;
		if (timePicker != null) {
			timePicker.setSelectorColor(selectorColor);
		}
	}

	public int getCenterLineColor() {
		return centerLineColor;
	}

	public void setCenterLineColor(int centerLineColor) {
		this.centerLineColor = centerLineColor;
		if (timePicker != null) {
			timePicker.setCenterLineColor(centerLineColor);
		}
	}

	public int getWheelTextSize() {
		return wheelTextSize;
	}

	public void setWheelTextSize(int wheelTextSize) {
		this.wheelTextSize = wheelTextSize;
		if (timePicker != null) {
			timePicker.setTextSize(wheelTextSize);
		}
	}

	public void setLabel(String hourLabel, String minuteLabel) {
		this.hourLabel = hourLabel;
		this.minuteLabel = minuteLabel;
		if (timePicker != null) {
			timePicker.setLabel(hourLabel, minuteLabel);
		}
	}

	public void setCalendar(Calendar cal) {
		this.initCalendar = cal;
		if (timePicker != null) {
			timePicker.setCalendar(cal);
		}
	}

	/**
	 * Unlike the other setters this one stores nothing, so it works only after onCreate has
	 * assigned timePicker; before that the call throws NullPointerException, and setCalendar is
	 * the way to preset a time.
	 */
	public void setTime(int hour, int minute) {
		timePicker.setTime(hour, minute);
	}

	/**
	 * 设置确定按钮文本
	 *
	 * @param text
	 */
	public void setConfirmText(String text) {
		// A null or empty text is stored but leaves the button's current text unchanged.
		confirmText = text;
		if (confirmTV != null && !TextUtils.isEmpty(confirmText)) {
			confirmTV.setText(confirmText);
		}
	}

	/**
	 * 设置取消按钮文本
	 *
	 * @param text
	 */
	public void setCancelBtnText(String text) {
		cancelText = text;
		if (cancelTV != null && !TextUtils.isEmpty(cancelText)) {
			cancelTV.setText(cancelText);
		}
	}

	public void setTitle(String title) {
		// Example: setTitle("Start") before show only stores the text and onCreate reveals the
		// row; setTitle("") after show hides the row.
		this.title = title;
		if (titleTV != null && !TextUtils.isEmpty(this.title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(this.title);
		} else if (titleLayout != null) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	public TextView getConfirmTV() {
		return confirmTV;
	}

	public TextView getCancelTV() {
		return cancelTV;
	}

	public boolean isKeypadEnable() {
		return keypadEnable;
	}

	public void setKeypadEnable(boolean keypadEnable) {
		this.keypadEnable = keypadEnable;
		if (timePicker == null) {
			return;
		}
		timePicker.setKeypadEnable(keypadEnable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_tv) {
			dismiss();
		} else if (v.getId() == R.id.confirm_tv) {
			// The listener receives the picker's Calendar as the chosen time; with no listener the
			// confirm button just dismisses.
			if (onModTimeListener != null) {
				onModTimeListener.onModDate(timePicker.getCalendar());
			}
			dismiss();
		}
	}
}
