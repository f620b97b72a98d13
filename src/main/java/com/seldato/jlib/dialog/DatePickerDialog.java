/*
 * Wraps a wheel-style DatePicker in a dialog with an optional title, a solar/lunar switch, and
 * cancel and confirm buttons. Each setter stores its value in a field and, if onCreate has already
 * found the views, passes it on at once. onCreate then applies every stored value to the newly
 * inflated views, so the dialog can be configured before or after show. The radio group drives
 * switchCalendar through onCheckedChanged. Confirm hands the picker's current Calendar to the
 * OnModDateListener and then dismisses; cancel dismisses without calling the listener.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldato.jlib.dialog.calendar.DatePicker;
import com.seldato.jlib.dialog.listener.OnModDateListener;

import java.util.Calendar;

public class DatePickerDialog extends BaseDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private LinearLayout titleLayout;

	private RadioGroup calendarRG;
	private DatePicker datePicker;
	private TextView titleTV;
	private TextView cancelTV;
	private TextView confirmTV;

	private String title; //标题
	private String confirmText = null; //确认按钮
	private String cancelText = null; //取消按钮

	private OnModDateListener onModDateListener = null; //修改日期监听接口

	private Calendar initCalendar; //初始日期

	/**
	 * For each of these four settings, -1 means unset, so onCreate leaves the picker's own default
	 * in place.
	 */
	private int defaultColor = -1; //默认文字颜色
	private int selectorColor = -1; //选中文字颜色
	private int centerLineColor = -1; //中心线颜色
	private int wheelTextSize = -1; //文字大小

	/**
	 * Passed to the picker as they are, including null when setLabel was never called.
	 */
	private String yearLabel, monthLabel, dayLabel; //年月日的标签

	private boolean showLunarSolarBox = false; //是否显示阴阳历选择按钮
	private boolean keypadEnable = false; //是否可编辑键盘

	private Context mContext;
	public DatePickerDialog(Context context) {
		super(context, R.style.libdroid_dialog_theme);
		mContext = context;
	}

	/**
	 * 设置修改日期监听
	 * @param onModDateListener
	 */
	public void setOnModDateListener(OnModDateListener onModDateListener) {
		this.onModDateListener = onModDateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libdroid_dialog_picker_date_view);

		setWindow();
		setCanceledOnTouchOutside(false);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		if (!TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		datePicker.setLabel(yearLabel, monthLabel, dayLabel);
		// Goes through setCalendar so the stored date, if any, reaches the picker now that
		// datePicker is non-null.
		if(initCalendar != null){
			setCalendar(initCalendar);
		}

		if(defaultColor != -1){
			datePicker.setDefaultColor(defaultColor);
		}
		if(selectorColor != -1){
			datePicker.setSelectorColor(selectorColor);
		}
		if(centerLineColor != -1){
			datePicker.setCenterLineColor(centerLineColor);
		}
		if(wheelTextSize != -1){
			datePicker.setTextSize(wheelTextSize);
		}
		// Applied every time, because its default of false is already a real choice.
		datePicker.setKeypadEnable(keypadEnable);

		calendarRG = (RadioGroup) findViewById(R.id.calendar_group);
		// The listener is attached before check, so checking the solar button below fires
		// onCheckedChanged and puts the picker into solar mode.
		calendarRG.setOnCheckedChangeListener(this);
		if(showLunarSolarBox){
			calendarRG.setVisibility(View.VISIBLE);
			calendarRG.check(R.id.solar_rb);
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
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the solar button counts as lunar; for example, a cleared group reports
		// -1, which also switches to lunar.
		if (checkedId == R.id.solar_rb) { //公历
			switchCalendar(false);
		} else { //阴历
			switchCalendar(true);
		}
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	/**
	 * 设置默认字体颜色
	 * @param defaultColor
	 */
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		if(datePicker != null){
			datePicker.setDefaultColor(defaultColor);
		}
	}

	public int getSelectorColor() {
		return selectorColor;
	}

	/**
	 * 设置选中字体颜色
	 * @param selectorColor
	 */
	public void setSelectorColor(int selectorColor) {
		this.selectorColor = selectorColor;
		if(datePicker != null){
			datePicker.setSelectorColor(selectorColor);
		}
	}

	public int getCenterLineColor() {
		return centerLineColor;
	}

	/**
	 * 设置中心线颜色
	 * @param centerLineColor 16进制颜色(如:0xFFDCDCDC)
	 */
	public void setCenterLineColor(int centerLineColor) {
		this.centerLineColor = centerLineColor;
		if(datePicker != null){
			datePicker.setCenterLineColor(centerLineColor);
		}
	}

	public int getWheelTextSize() {
		return wheelTextSize;
	}

	/**
	 * 设置文字大小
	 * @param wheelTextSize 文字大小
	 */
	public void setWheelTextSize(int wheelTextSize) {
		this.wheelTextSize = wheelTextSize;
		if(datePicker != null){
			datePicker.setTextSize(wheelTextSize);
		}
	}

	/**
	 * 设置年月日标签(如:设置为"年","月","日"后,显示:2015年1月1日)
	 * @param yearLabel
	 * @param monthLabel
	 * @param dayLabel
	 */
	public void setLabel(String yearLabel, String monthLabel, String dayLabel){
		this.yearLabel = yearLabel;
		this.monthLabel = monthLabel;
		this.dayLabel = dayLabel;
		if(datePicker != null){
			datePicker.setLabel(yearLabel, monthLabel, dayLabel);
		}
	}

	public boolean isShowLunarSolarBox() {
		return showLunarSolarBox;
	}
	/**
	 * 设置是否显示阴阳历选择框
	 *
	 * @param showLunarSolarBox 默认:false
	 */
	public void setShowLunarSolarBox(boolean showLunarSolarBox) {
		this.showLunarSolarBox = showLunarSolarBox;
		// Before onCreate only the flag is stored. Checking the solar button may fire
		// onCheckedChanged. The explicit switchCalendar(false) afterwards makes sure the picker is
		// in solar mode even when the group is hidden or the button was already checked.
		if (calendarRG != null) {
			if (showLunarSolarBox) {
				calendarRG.setVisibility(View.VISIBLE);
				calendarRG.check(R.id.solar_rb);
			} else {
				calendarRG.setVisibility(View.GONE);
			}
			switchCalendar(false);
		}
	}

	/**
	 * 设置默认选中日期
	 * @param calendar
	 */
	public void setCalendar(Calendar calendar){
		this.initCalendar = calendar;
		if(datePicker != null){
			datePicker.setCalendar(calendar);
		}
	}

	/**
	 * 设置默认选中日期
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public void setDate(int year, int month, int day){
		// The date is not stored, so a call before onCreate has no effect; setCalendar is the
		// variant that is kept until the dialog is created.
		if(datePicker != null){
			datePicker.setDate(year, month, day);
		}
	}

	/**
	 * 切换公历/阴历
	 * @param isLunar true:阴历  false:公历
	 */
	public void switchCalendar(boolean isLunar){
		// Relies on datePicker, which is assigned only in onCreate, so it is meant to run after
		// the dialog has been created.
		if(isLunar){
			datePicker.switchLunarSolar(isLunar);
		}else{
			datePicker.switchLunarSolar(isLunar);
		}
	}

	/**
	 * 设置确认按钮文字
	 * @param confirmText 文字
	 */
	public void setConfirmText(String confirmText){
		this.confirmText = confirmText;
		if(confirmTV != null && !TextUtils.isEmpty(this.confirmText)){
			confirmTV.setText(this.confirmText);
		}
	}

	/**
	 * 设置取消按钮文字
	 * @param cancelText 文字
	 */
	public void setCancelBtnText(String cancelText){
		this.cancelText = cancelText;
		// An empty string leaves the button's current text in place.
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
		// A null or empty title hides the title row; while the views do not exist yet, only the
		// field changes.
		if(titleTV != null && !TextUtils.isEmpty(this.title)){
			titleLayout.setVisibility(View.VISIBLE);
			titleTV.setText(this.title);
		}else if(titleLayout != null){
			titleLayout.setVisibility(View.GONE);
		}
	}

	public TextView getConfirmTV(){
		return confirmTV;
	}

	public TextView getCancelTV(){
		return cancelTV;
	}

	public boolean isKeypadEnable() {
		return keypadEnable;
	}

	/**
	 * 设置是否弹出键盘编辑日期(默认:false)
	 * @param keypadEnable true:弹出   false:不弹出
	 */
	public void setKeypadEnable(boolean keypadEnable) {
		this.keypadEnable = keypadEnable;

		// Before onCreate the flag is only stored, and onCreate applies it.
		if(datePicker == null){
			return;
		}
		datePicker.setKeypadEnable(keypadEnable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_tv) { //取消按钮
			dismiss();
		} else if (v.getId() == R.id.confirm_tv) { //确认按钮
			if (onModDateListener != null) {
				// Reads the picker's selection at the moment of the click and reports it before
				// dismissing.
				onModDateListener.onModDate(datePicker.getCalendar());
			}
			dismiss();
		}
	}
}
