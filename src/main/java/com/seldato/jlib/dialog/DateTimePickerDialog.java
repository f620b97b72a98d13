/*
 * Wraps a DateTimePicker in a dialog for choosing a date together with an hour and minute. The
 * dialog has an optional title, a solar/lunar switch, and cancel and confirm buttons. Setters keep
 * every option in fields and pass it on only when the picker already exists; onCreate then applies
 * the stored options to the inflated layout, so the dialog can be configured before show. Choosing
 * a radio button calls switchCalendar, and confirm passes the picker's Calendar to the
 * OnModDateListener before dismissing.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldato.jlib.dialog.calendar.DateTimePicker;
import com.seldato.jlib.dialog.listener.OnModDateListener;

import java.util.Calendar;

public class DateTimePickerDialog extends BaseDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private LinearLayout titleLayout;

	private RadioGroup calendarRG;
	private TextView titleTV;
	private TextView cancelTV;
	private TextView confirmTV;
	private DateTimePicker picker;

	private String title; //标题
	private String confirmText = null; //确认按钮
	private String cancelText = null; //取消按钮

	private OnModDateListener onModDateListener = null; //修改日期监听接口

	private Calendar initCalendar; //初始日期

	/**
	 * -1 means not set: onCreate then skips the call, and the picker keeps its own default color
	 * or size.
	 */
	private int defaultColor = -1; //默认文字颜色
	private int selectorColor = -1; //选中文字颜色
	private int centerLineColor = -1; //中心线颜色
	private int wheelTextSize = -1; //文字大小

	/**
	 * All five labels are handed to the picker together in onCreate, even when some of them are
	 * null.
	 */
	private String yearLabel, monthLabel, dayLabel, hourLabel, minuteLabel; //年月日时分的标签

	private boolean keypadEnable = false; //是否可编辑键盘

	private boolean showLunarSolarBox = false; //是否显示阴阳历选择按钮

	private Context mContext;

	public DateTimePickerDialog(Context context) {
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
		setContentView(R.layout.libdroid_dialog_picker_date_time_view);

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

		picker = (DateTimePicker) findViewById(R.id.datetime_picker);
		picker.setLabel(yearLabel, monthLabel, dayLabel, hourLabel, minuteLabel);
		// Applies the initial date through setCalendar, which now also passes it to the picker.
		if(initCalendar != null){
			setCalendar(initCalendar);
		}

		if(defaultColor != -1){
			picker.setDefaultColor(defaultColor);
		}
		if(selectorColor != -1){
			picker.setSelectorColor(selectorColor);
		}
		if(centerLineColor != -1){
			picker.setCenterLineColor(centerLineColor);
		}
		if(wheelTextSize != -1){
			picker.setTextSize(wheelTextSize);
		}
		picker.setKeypadEnable(keypadEnable);

		calendarRG = (RadioGroup) findViewById(R.id.calendar_group);
		// Registered before check, so selecting the solar button triggers onCheckedChanged and the
		// picker starts in solar mode.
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
		// Every id except the solar button selects lunar mode, including -1 from a cleared group.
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
		if(picker != null){
			picker.setDefaultColor(defaultColor);
		}
	}

	public int getSelectorColor() {
		return selectorColor;
	}

	/**
	 * 设置选中字体颜色
	 * @param selectorColor 16进制颜色(如:0xFFDCDCDC)
	 */
	public void setSelectorColor(int selectorColor) {
		this.selectorColor = selectorColor;
		if(picker != null){
			picker.setSelectorColor(selectorColor);
		}
	}

	public int getCenterLineColor() {
		return centerLineColor;
	}

	/**
	 * 设置中心线颜色
	 * @param centerLineColor 16进制颜色
	 */
	public void setCenterLineColor(int centerLineColor) {
		this.centerLineColor = centerLineColor;
		if(picker != null){
			picker.setCenterLineColor(centerLineColor);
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
		if(picker != null){
			picker.setTextSize(wheelTextSize);
		}
	}

	/**
	 * 设置年月日标签(如:设置为"年","月","日"后,显示:2015年1月1日)
	 * @param yearLabel
	 * @param monthLabel
	 * @param dayLabel
	 */
	public void setLabel(String yearLabel, String monthLabel, String dayLabel, String hourLabel, String minuteLabel){
		this.yearLabel = yearLabel;
		this.monthLabel = monthLabel;
		this.dayLabel = dayLabel;
		this.hourLabel = hourLabel;
		this.minuteLabel = minuteLabel;
		if(picker != null){
			picker.setLabel(yearLabel, monthLabel, dayLabel, hourLabel, minuteLabel);
		}
	}

	/**
	 * 设置默认选中日期
	 * @param calendar
	 */
	public void setCalendar(Calendar calendar){
		this.initCalendar = calendar;
		if(picker != null){
			picker.setCalendar(calendar);
		}
	}

	/**
	 * 设置选中的日期
	 * @param year 年
	 * @param month 月
	 * @param date 日
	 */
	public void setDate(int year, int month, int date){
		// Not stored: without a picker the call is dropped, so before onCreate use setCalendar or
		// setTimeInMillis instead.
		if(picker != null){
			picker.setDate(year, month, date);
		}
	}

	/**
	 * 设置选中的时间
	 * @param time 毫秒
	 */
	public void setTimeInMillis(long time){
		// Converts epoch milliseconds to a Calendar in the default time zone and locale, then
		// stores it through setCalendar. Unlike setTime and setDate, the value is kept until
		// onCreate.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		setCalendar(c);
	}

	/**
	 * 设置选中的时间
	 * @param hour 时
	 * @param minute 分
	 */
	public void setTime(int hour, int minute){
		// Like setDate, the hour and minute are not stored and are ignored until the picker
		// exists.
		if(picker != null){
			picker.setTime(hour, minute);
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

		// When the group exists, check may fire onCheckedChanged. The explicit
		// switchCalendar(false) afterwards returns the picker to solar mode whether the group is
		// shown or hidden.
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
	 * 切换公历/阴历
	 * @param isLunar true:阴历  false:公历
	 */
	public void switchCalendar(boolean isLunar){
		// Uses picker, which is found only in onCreate, so it is meant for a dialog that has
		// already been created.
		if(isLunar){
			picker.switchLunarSolar(isLunar);
		}else{
			picker.switchLunarSolar(isLunar);
		}
	}

	/**
	 * 设置确认按钮文字
	 * @param confirmText 文字
	 */
	public void setConfirmText(String confirmText){
		this.confirmText = confirmText;
		// An empty value leaves the current button text unchanged.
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
		// A null or empty title hides the title row; before onCreate only the field is set.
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

		// Without a picker the flag waits for onCreate, which applies it.
		if(picker == null){
			return;
		}
		picker.setKeypadEnable(keypadEnable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_tv) { //取消按钮
			dismiss();
		} else if (v.getId() == R.id.confirm_tv) { //确认按钮
			if (onModDateListener != null) {
				// The Calendar is read from the picker at click time and delivered before the
				// dialog closes; cancel never reaches the listener.
				onModDateListener.onModDate(picker.getCalendar());
			}
			dismiss();
		}
	}
}
