/*
 * Date wheel view for year, month and day that can show the date in Gregorian or lunar form. Every
 * wheel change lands in the shared mCalendar, directly by Calendar arithmetic in solar mode or
 * through setLunarDate, which converts the wheels' lunar values back to Gregorian, and updateDate
 * then rewrites the wheels' ranges and values from mCalendar. Optional up/down buttons, shown by
 * setKeypadEnable, step a wheel by one through onClick.
 */
package com.seldato.jlib.dialog.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.seldato.jlib.dialog.R;
import com.seldato.jlib.tool.calendar.ChinaDate;
import com.seldato.jlib.tool.calendar.Lunar;
import com.seldato.jlib.tool.calendar.LunarSolarConverter;
import com.seldato.jlib.tool.calendar.Solar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器
 */
public class DatePicker extends FrameLayout implements View.OnClickListener {
	/**
	 * Year, month and day wheels backed by one Calendar, which always holds the Gregorian date. In
	 * lunar mode the wheels show that date as a lunar one.
	 */
	private Context mContext;

    private NumberPicker mDayPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mYearPicker;

	private String[] lunarMonthDisplay = null;
	private String[] solarMonthDisplay = null;
	private String[] lunarDayDisplay = null;

    /**
     * The selected date; the getters and getDate read it, and setCalendar replaces it with the
     * caller's object.
     */
    private Calendar mCalendar;

	private String yearLabel;
	private String monthLabel;
	private String dayLabel;
    private boolean isLunar = false;
	private boolean keypadEnable = false;//数字键盘是否可用
	private Button yearUpBtn;
	private Button yearDownBtn;
	private Button monthUpBtn;
	private Button monthDownBtn;
	private Button dayUpBtn;
	private Button dayDownBtn;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
		mContext = context;

        mCalendar = Calendar.getInstance();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.libdroid_picker_date, this, true);

        mDayPicker = (NumberPicker) findViewById(R.id.date_day);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);

		// Day 10 is only a placeholder; updateDate at the end of the constructor replaces the
		// range and value with today's.
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(31);
        mDayPicker.setValue(10);
        mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

		initSolarMonthDisplay();
		// Wheel values 0..11 equal Calendar.MONTH values, so solar mode uses them without
		// conversion while the display strings show them as 01..12.
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
        mMonthPicker.setDisplayedValues(solarMonthDisplay);
        mMonthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

		// The year wheel range is fixed to 1950..2050 in both modes.
		mYearPicker.setMinValue(1950);
		mYearPicker.setMaxValue(2050);
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));

        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (isLunar) {
                    setLunarDate(picker);
                    return;
                }
                // add keeps the day inside the new month: 31 Jan 2023 moved to February gives
                // 28 Feb 2023.
                mCalendar.add(Calendar.MONTH, newVal - mCalendar.get(Calendar.MONTH));
                updateDate();
            }
        });
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (isLunar) {
                    setLunarDate(picker);
                    return;
                }
                // No clamping is needed here because updateDate keeps the day wheel's maximum
                // equal to the current month's length.
                mCalendar.set(Calendar.DATE, newVal);
                updateDate();
            }
        });
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (isLunar) {
                    setLunarDate(picker);
                    return;
                }
                // Like add on MONTH, add on YEAR clamps the day: 29 Feb 2024 moved to 2025 gives
                // 28 Feb 2025.
                mCalendar.add(Calendar.YEAR, newVal - mCalendar.get(Calendar.YEAR));
                updateDate();
            }
        });

		yearUpBtn = (Button) findViewById(R.id.year_up_btn);
		yearUpBtn.setOnClickListener(this);
		yearDownBtn = (Button) findViewById(R.id.year_down_btn);
		yearDownBtn.setOnClickListener(this);
		monthUpBtn = (Button) findViewById(R.id.month_up_btn);
		monthUpBtn.setOnClickListener(this);
		monthDownBtn = (Button) findViewById(R.id.month_down_btn);
		monthDownBtn.setOnClickListener(this);
		dayUpBtn = (Button) findViewById(R.id.day_up_btn);
		dayUpBtn.setOnClickListener(this);
		dayDownBtn = (Button) findViewById(R.id.day_down_btn);
		dayDownBtn.setOnClickListener(this);

        updateDate();
    }

	private void initSolarMonthDisplay(){
		solarMonthDisplay = new String[12];
		solarMonthDisplay[0] = "01";
		solarMonthDisplay[1] = "02";
		solarMonthDisplay[2] = "03";
		solarMonthDisplay[3] = "04";
		solarMonthDisplay[4] = "05";
		solarMonthDisplay[5] = "06";
		solarMonthDisplay[6] = "07";
		solarMonthDisplay[7] = "08";
		solarMonthDisplay[8] = "09";
		solarMonthDisplay[9] = "10";
		solarMonthDisplay[10] = "11";
		solarMonthDisplay[11] = "12";
	}

    /**
     * 根据mCalendar日期更新UI
     */
    private void updateDate() {
		// In lunar mode the wheels show the converted lunar date and the method returns early, so
		// the month and year lines after the else run only in solar mode.
		if(isLunar){
			Lunar l = LunarSolarConverter.solarToLunar(getSolar());
			mDayPicker.setMinValue(1);
			// ChinaDate.monthDays takes a 1-based month, as the converter gives it.
			int maxValue = ChinaDate.monthDays(l.lunarYear, l.lunarMonth, l.isleap);
			mDayPicker.setMaxValue(maxValue);
			mDayPicker.setValue(l.lunarDay);
			// Lunar months are 1-based and the month wheel 0-based, so lunar month 8 sits at wheel
			// value 7; a leap month takes the wheel position of its ordinary month.
			mMonthPicker.setValue(l.lunarMonth - 1);
			mYearPicker.setValue(l.lunarYear);
			return;
		}else{
			// Example: with mCalendar on 10 Feb 2023 the day wheel becomes 1..28 with 10 selected.
			mDayPicker.setMinValue(mCalendar.getActualMinimum(Calendar.DATE));
			mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DATE));
			mDayPicker.setValue(mCalendar.get(Calendar.DATE));
		}
        mMonthPicker.setValue(mCalendar.get(Calendar.MONTH));
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
    }

	public void setDefaultColor(int color) {
		mDayPicker.setDefaultColor(color);
		mMonthPicker.setDefaultColor(color);
		mYearPicker.setDefaultColor(color);
	}

	public void setSelectorColor(int color) {
		mDayPicker.setSelectorColor(color);
		mMonthPicker.setSelectorColor(color);
		mYearPicker.setSelectorColor(color);
	}

	public void setCenterLineColor(int color) {
		mDayPicker.setCenterLineColor(color);
		mMonthPicker.setCenterLineColor(color);
		mYearPicker.setCenterLineColor(color);
	}

	public void setTextSize(int textSize) {
		mDayPicker.setTextSize(textSize);
		mMonthPicker.setTextSize(textSize);
		mYearPicker.setTextSize(textSize);
	}

	public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
		// The labels are stored so switchLunarSolar can restore the month and day labels when
		// leaving lunar mode; null or empty becomes "".
		this.yearLabel = yearLabel;
		this.monthLabel = monthLabel;
		this.dayLabel = dayLabel;

		if(TextUtils.isEmpty(yearLabel)){
			mYearPicker.setLabel("");
		}else{
			mYearPicker.setLabel(yearLabel);
		}

		if(TextUtils.isEmpty(monthLabel)){
			mMonthPicker.setLabel("");
		}else{
			mMonthPicker.setLabel(monthLabel);
		}

		if(TextUtils.isEmpty(dayLabel)){
			mDayPicker.setLabel("");
		}else{
			mDayPicker.setLabel(dayLabel);
		}
	}

	/**
	 * 获取时间的格式化字符串
	 * @param format
	 * @return
	 */
	public String getDate(String format) {
		// Formats mCalendar in the default locale, e.g. "yyyy-MM-dd" gives "2023-02-28";
		// SimpleDateFormat throws IllegalArgumentException for an invalid pattern.
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(mCalendar.getTimeInMillis()));
	}

	public int getDay() {
		return mCalendar.get(Calendar.DATE);
	}

	/**
	 * Returns the 0-based Calendar month, 0 for January, also while the wheels show lunar values.
	 */
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/**
	 * 设置日期
	 * @param year
	 * @param month 0-11
	 * @param day
	 */
    public void setDate(int year, int month, int day) {
        // The fields are set one after another and resolved only on the next get, so a day past
        // the month's end rolls over on a lenient Calendar such as Calendar.getInstance():
        // setDate(2023, 1, 30) gives 2 March 2023.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, day);
        updateDate();
    }

	/**
	 * 设置日期
	 * @param cal
	 */
	public void setCalendar(Calendar cal){
		// The caller's Calendar is kept by reference, so later wheel changes modify that same
		// object.
		this.mCalendar = cal;
		updateDate();
	}

	public Calendar getCalendar(){
		// This returns the live Calendar, which holds the Gregorian date in both modes.
		return mCalendar;
	}

	/**
	 * 更改为阴历/阳历
	 * @param isLunar true-阴历 false-阳历
	 */
	public void switchLunarSolar(boolean isLunar){
		// Switching to the current mode is a no-op.
		if(this.isLunar == isLunar){
			return;
		}

		this.isLunar = isLunar;

		if(isLunar){
			// The lunar display arrays are built on the first switch to lunar and reused
			// afterwards.
			if(lunarMonthDisplay == null){
				lunarMonthDisplay = ChinaDate.initLunarMonthDisplay();
				lunarDayDisplay = ChinaDate.initLunarDayDisplay();
			}

			mMonthPicker.setDisplayedValues(lunarMonthDisplay);
			// The month and day labels are blanked in lunar mode; the year label stays as set.
			mMonthPicker.setLabel("");
			mDayPicker.setDisplayedValues(lunarDayDisplay);
			mDayPicker.setLabel("");
		}else{
			mMonthPicker.setDisplayedValues(solarMonthDisplay);
			mMonthPicker.setLabel(TextUtils.isEmpty(monthLabel) ? "" : monthLabel);
			mDayPicker.setDisplayedValues(null);
			mDayPicker.setLabel(TextUtils.isEmpty(dayLabel) ? "" : dayLabel);
		}
		// Redraws the wheels for the new mode from the Gregorian date held in mCalendar.
		updateDate();
	}

	/**
	 * 阴历模式下拨动后,把选择器上的阴历年月日换算成公历存入mCalendar。只拨日时保留闰月。
	 */
	private void setLunarDate(NumberPicker changed) {
		// Starts from the current date converted to lunar so the leap flag is known, then
		// overwrites year, month and day with the wheel values.
		Lunar l = LunarSolarConverter.solarToLunar(getSolar());
		// After a year or month change the wheel month is read as the ordinary month of that
		// number, not the leap one.
		l.isleap = l.isleap && changed == mDayPicker;
		l.lunarYear = mYearPicker.getValue();
		l.lunarMonth = mMonthPicker.getValue() + 1;
		l.lunarDay = mDayPicker.getValue();
		Solar s = LunarSolarConverter.lunarToSolar(l);
		// The converter's month is 1-based and setDate wants 0-based, so solar 5 March becomes
		// setDate(year, 2, 5), which also redraws the wheels.
		setDate(s.solarYear, s.solarMonth - 1, s.solarDay);
	}

	/**
	 * mCalendar的日期,月份为1~12
	 */
	private Solar getSolar() {
		Solar s = getSolarDate();
		// Example: 15 March has Calendar.MONTH 2, which becomes 3 here for LunarSolarConverter.
		s.solarMonth++;
		return s;
	}

	/**
	 * 获取当前选中的日期（公历）
	 * @return month的取值是民历的，即从0开始
	 */
	public Solar getSolarDate(){
		// A new Solar is built on each call, so changing it does not touch mCalendar; getSolar
		// relies on this when it increments the month.
		Solar s = new Solar();
		s.solarYear = mCalendar.get(Calendar.YEAR);
		s.solarMonth = mCalendar.get(Calendar.MONTH);
		s.solarDay = mCalendar.get(Calendar.DATE);

		return s;
	}

	public boolean isKeypadEnable() {
		return keypadEnable;
	}

	public void setKeypadEnable(boolean keypadEnable) {
		this.keypadEnable = keypadEnable;
		// Shows or hides all six step buttons together; onClick handles their clicks.
		if(keypadEnable){
			yearUpBtn.setVisibility(View.VISIBLE);
			yearDownBtn.setVisibility(View.VISIBLE);
			monthUpBtn.setVisibility(View.VISIBLE);
			monthDownBtn.setVisibility(View.VISIBLE);
			dayUpBtn.setVisibility(View.VISIBLE);
			dayDownBtn.setVisibility(View.VISIBLE);
		}else{
			yearUpBtn.setVisibility(View.GONE);
			yearDownBtn.setVisibility(View.GONE);
			monthUpBtn.setVisibility(View.GONE);
			monthDownBtn.setVisibility(View.GONE);
			dayUpBtn.setVisibility(View.GONE);
			dayDownBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The flag passed is true for the up buttons and false for the down buttons.
		if(v.getId() == R.id.year_up_btn){
			mYearPicker.changeValueByOne(true);
		}else if(v.getId() == R.id.year_down_btn){
			mYearPicker.changeValueByOne(false);
		}else if(v.getId() == R.id.month_up_btn){
			mMonthPicker.changeValueByOne(true);
		}else if(v.getId() == R.id.month_down_btn){
			mMonthPicker.changeValueByOne(false);
		}else if(v.getId() == R.id.day_up_btn){
			mDayPicker.changeValueByOne(true);
		}else if(v.getId() == R.id.day_down_btn){
			mDayPicker.changeValueByOne(false);
		}
	}
}
