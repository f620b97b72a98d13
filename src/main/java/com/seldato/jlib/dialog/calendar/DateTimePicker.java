/*
 * Builds a date-and-time picker from five wheels and optional step buttons, all inflated from one
 * layout. The month wheel holds 0-based month indices shown with two-digit or lunar names, the day
 * wheel's range is reset from the calendar on every date refresh, and the year wheel spans
 * 1950-2050. In solar mode a date wheel change edits one calendar field and updateDate refits the
 * day range; in lunar mode setLunarDate reads all three date wheels, converts them to a solar date
 * and stores it through setDate. switchLunarSolar only swaps displayed names and labels and
 * redraws, leaving the calendar untouched. The date getters read the calendar, so they return
 * solar values in both modes.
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
 * Year, month, day, hour and minute pickers backed by one Calendar. Picker changes write into
 * mCalendar, and the setters write to mCalendar and then push its fields back into the pickers. The
 * calendar always holds the solar date; in lunar mode the date wheels show it as a lunar one.
 */
public class DateTimePicker extends FrameLayout implements View.OnClickListener {

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 日历对象
     */
    private Calendar mCalendar;

    /**
     * 年选择器
     */
    private NumberPicker mYearPicker;

    /**
     * 月选择器
     */
    private NumberPicker mMonthPicker;

    /**
     * 日选择器
     */
    private NumberPicker mDayPicker;

    /**
     * 小时选择器
     */
    private NumberPicker hourPicker;

    /**
     * 分钟选择器
     */
    private NumberPicker minPicker;

    /**
     * 按钮
     */
    private Button yearUpBtn, yearDownBtn, monthUpBtn, monthDownBtn, dayUpBtn, dayDownBtn;
    /**
     * Step buttons for the time wheels; setKeypadEnable shows or hides them together with the date
     * buttons, and onClick routes them.
     */
    private Button hourUpBtn, hourDownBtn, minuteUpBtn, minuteDownBtn;

    /**
     * Labels kept from setLabel so switchLunarSolar can restore the month and day labels when
     * leaving lunar mode, which clears them.
     */
    private String yearLabel;
    private String monthLabel;
    private String dayLabel;
    private String hourLabel;
    private String minuteLabel;

    /**
     * Filled on the first switch into lunar mode and reused on later switches.
     */
    private String[] lunarMonthDisplay = null;
    /**
     * Two-digit names for month indices 0-11, built once in the constructor.
     */
    private String[] solarMonthDisplay = null;
    private String[] lunarDayDisplay = null;
    /**
     * False means the date wheels show the calendar's solar fields; true means they show lunar
     * year, month index and day converted from it.
     */
    private boolean isLunar = false;
    /**
     * Mirrors the last setKeypadEnable call; button visibility is changed only there.
     */
    private boolean keypadEnable = false;

    public DateTimePicker(Context context) {
        this(context, null);

    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Starts at the current instant; updateDate and updateTime at the end of the constructor
        // copy it into the wheels.
        mCalendar = Calendar.getInstance();

        // 设置view
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this view, so the findViewById
        // lookups below find the wheels and buttons.
        inflater.inflate(R.layout.libdroid_picker_date_time, this, true);

        mDayPicker = (NumberPicker) findViewById(R.id.date_day);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);

        hourPicker = (NumberPicker) findViewById(R.id.time_hours);
        minPicker = (NumberPicker) findViewById(R.id.time_minutes);

        // The 1-31 range and value 10 are replaced by updateDate at the end of the constructor
        // with the calendar's actual month range and day.
        mDayPicker.setMinValue(1);
        mDayPicker.setMaxValue(31);
        mDayPicker.setValue(10);
        mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

        initSolarMonthDisplay();
        // Month values are Calendar's 0-based indices, so value 0 shows "01" through the displayed
        // names.
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        mMonthPicker.setDisplayedValues(solarMonthDisplay);
        mMonthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

        // setDate and setCalendar do not check a year against this range.
        mYearPicker.setMinValue(1950);
        mYearPicker.setMaxValue(2050);
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));

        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // In lunar mode the three wheel values are lunar, so the whole date is recomputed
                // instead of shifting one calendar field.
                if (isLunar) {
                    setLunarDate(picker);
                    return;
                }
                // add keeps the day inside the new month: 31 Jan moved to February gives 28 Feb.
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
                // set is enough here because the new value is already bounded by the day wheel's
                // maximum, which updateDate took from the current month.
                mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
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
                // add adjusts a day that does not exist in the target year: 29 Feb 2024 moved to
                // 2023 becomes 28 Feb 2023.
                mCalendar.add(Calendar.YEAR, newVal - mCalendar.get(Calendar.YEAR));
                // The refresh refits the day range, since a year change can alter February's
                // length.
                updateDate();
            }
        });

        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the calendar is written; no other wheel depends on the minute or hour, so
                // nothing is refreshed.
                mCalendar.set(Calendar.MINUTE, newVal);
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
            }
        });

        // Each step button reports to onClick on this view.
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

        hourUpBtn = (Button) findViewById(R.id.hour_up_btn);
        hourUpBtn.setOnClickListener(this);
        hourDownBtn = (Button) findViewById(R.id.hour_down_btn);
        hourDownBtn.setOnClickListener(this);
        minuteUpBtn = (Button) findViewById(R.id.minute_up_btn);
        minuteUpBtn.setOnClickListener(this);
        minuteDownBtn = (Button) findViewById(R.id.minute_down_btn);
        minuteDownBtn.setOnClickListener(this);

        // isLunar is still false here, so the wheels start in solar mode.
        updateDate();
        updateTime();

    }

    /**
     * 更新NumberPicker的值
     */
    private void updateTime() {
        // Only hour and minute are read; the date wheels are left as they are.
        hourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        minPicker.setValue(mCalendar.get(Calendar.MINUTE));
    }

    /**
     * 初始化公历的月份显示
     */
    private void initSolarMonthDisplay() {
        // Index i holds month i+1 as two digits, matching Calendar.MONTH values on the month
        // wheel.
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
     * 更新NumberPicker的值
     */
    private void updateDate() {
        // ChinaDate.monthDays takes a 1-based month, as the converter gives it.
        if (isLunar) {
            // The wheels then show the lunar year, month and day of the calendar's solar date.
            Lunar lunarDate = LunarSolarConverter.solarToLunar(getSolarDate());
            mDayPicker.setMinValue(1);
            // The lunar month length depends on the leap flag, so a leap month and the regular
            // month of the same number can give different maxima, e.g. 29 or 30.
            int monthDays = ChinaDate.monthDays(lunarDate.lunarYear, lunarDate.lunarMonth, lunarDate.isleap);
            mDayPicker.setMaxValue(monthDays);
            mDayPicker.setValue(lunarDate.lunarDay);
            // Wheel index is lunarMonth - 1, so a leap month shows at the same index as the
            // regular month of that number.
            mMonthPicker.setValue(lunarDate.lunarMonth - 1);
            mYearPicker.setValue(lunarDate.lunarYear);
            // Skips the solar month and year assignments below.
            return;
        } else {
            // Range is set before the value so a day such as 31 is accepted right after moving
            // into a 31-day month.
            mDayPicker.setMinValue(mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // Reached only in solar mode; index 0-11 matches the solar display names.
        mMonthPicker.setValue(mCalendar.get(Calendar.MONTH));
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
    }

    /**
     * Applies one colour to all five wheels; the step buttons are not styled by this or the other
     * style setters.
     */
    public void setDefaultColor(int color) {
        mDayPicker.setDefaultColor(color);
        mMonthPicker.setDefaultColor(color);
        mYearPicker.setDefaultColor(color);

        hourPicker.setDefaultColor(color);
        minPicker.setDefaultColor(color);
    }

    public void setSelectorColor(int color) {
        mDayPicker.setSelectorColor(color);
        mMonthPicker.setSelectorColor(color);
        mYearPicker.setSelectorColor(color);

        hourPicker.setSelectorColor(color);
        minPicker.setSelectorColor(color);
    }

    public void setCenterLineColor(int color) {
        mDayPicker.setCenterLineColor(color);
        mMonthPicker.setCenterLineColor(color);
        mYearPicker.setCenterLineColor(color);

        hourPicker.setCenterLineColor(color);
        minPicker.setCenterLineColor(color);
    }

    public void setTextSize(int size) {
        mDayPicker.setTextSize(size);
        mMonthPicker.setTextSize(size);
        mYearPicker.setTextSize(size);

        hourPicker.setTextSize(size);
        minPicker.setTextSize(size);
    }

    /**
     * Null or empty inputs become an empty label via TextUtils.isEmpty, so no wheel receives null.
     */
    public void setLabel(String year, String month, String day, String hour, String minute) {
        yearLabel = year;
        monthLabel = month;
        dayLabel = day;
        hourLabel = hour;
        minuteLabel = minute;

        if (TextUtils.isEmpty(year)) {
            mYearPicker.setLabel("");
        } else {
            mYearPicker.setLabel(year);
        }
        if (TextUtils.isEmpty(month)) {
            mMonthPicker.setLabel("");
        } else {
            mMonthPicker.setLabel(month);
        }
        if (TextUtils.isEmpty(day)) {
            mDayPicker.setLabel("");
        } else {
            mDayPicker.setLabel(day);
        }
        if (TextUtils.isEmpty(hour)) {
            hourPicker.setLabel("");
        } else {
            hourPicker.setLabel(hour);
        }
        if (TextUtils.isEmpty(minute)) {
            minPicker.setLabel("");
        } else {
            minPicker.setLabel(minute);
        }
    }

    /**
     * Formats the calendar's whole instant, so the pattern decides which fields appear;
     * "yyyy-MM-dd HH:mm" includes the time too. An invalid pattern makes SimpleDateFormat throw
     * IllegalArgumentException.
     */
    public String getDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(new Date(mCalendar.getTimeInMillis()));
    }

    /**
     * 获得当前日期的号数
     */
    public int getDay() {
        // Returns the solar day of month even in lunar mode.
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获得当前日期的月份数
     */
    public int getMonth() {
        // 0-based like Calendar.MONTH: January returns 0.
        return mCalendar.get(Calendar.MONTH);
    }

    /**
     * 获得当前日期的年数
     */
    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    /**
     * 设置当前日期的年、月、日
     */
    public void setDate(int year, int month, int day) {
        // month is 0-based. With the default lenient calendar a day past the month's end rolls
        // forward when the calendar recomputes: setDate(2023, 1, 30) gives 2 March 2023.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // Refreshes only the date wheels; the time wheels keep their values.
        updateDate();
    }

    /**
     * 设置当前日期
     */
    public void setCalendar(Calendar calendar) {
        // Keeps the caller's object, not a copy, so later wheel changes write into it, and outside
        // edits to it reach the wheels only after another setter or wheel change.
        this.mCalendar = calendar;
        updateDate();
        updateTime();
    }

    /**
     * 获取当前的日期
     */
    public Calendar getCalendar() {
        // Returns the live calendar; changes made to it are not pushed to the wheels.
        return mCalendar;
    }

    /**
     * 切换农历和公历的时候
     */
    public void switchLunarSolar(boolean showLunar) {
        // Switching to the current mode is a no-op.
        if (isLunar == showLunar) {
            // 切换的状态与当前状态一致
            return;
        }
        // Set before the display swap so updateDate below reads in the new mode.
        isLunar = showLunar;
        if (showLunar) {
            // 初始化农历的月份和日显示
            if (lunarMonthDisplay == null) {
                // Both arrays are built together, so a non-null month array means the day array is
                // ready too.
                lunarMonthDisplay = ChinaDate.initLunarMonthDisplay();
                lunarDayDisplay = ChinaDate.initLunarDayDisplay();
            }

            // Labels are cleared in lunar mode and restored from the stored labels on leaving it.
            mMonthPicker.setDisplayedValues(lunarMonthDisplay);
            mMonthPicker.setLabel("");
            mDayPicker.setDisplayedValues(lunarDayDisplay);
            mDayPicker.setLabel("");
        } else {
            mMonthPicker.setDisplayedValues(solarMonthDisplay);
            mMonthPicker.setLabel(TextUtils.isEmpty(monthLabel) ? "" : (monthLabel));
            // null drops the lunar day names so the day wheel shows plain numbers again.
            mDayPicker.setDisplayedValues(null);
            mDayPicker.setLabel(TextUtils.isEmpty(dayLabel) ? "" : (dayLabel));
        }
        // The calendar itself is not changed, so switching back and forth keeps the same date.
        updateDate();
    }

    /**
     * 阴历模式下拨动后,把选择器上的阴历年月日换算成公历存入mCalendar。只拨日时保留闰月。
     */
    private void setLunarDate(NumberPicker changed) {
        // Fetched only for its leap flag; year, month and day are overwritten from the wheels
        // below.
        Lunar lunarDate = LunarSolarConverter.solarToLunar(getSolarDate());
        // Leap is kept only when the day wheel moved, so changing year or month lands on the
        // regular month of the chosen number.
        lunarDate.isleap = lunarDate.isleap && changed == mDayPicker;
        lunarDate.lunarYear = mYearPicker.getValue();
        // Wheel index 0 maps to lunar month 1.
        lunarDate.lunarMonth = mMonthPicker.getValue() + 1;
        lunarDate.lunarDay = mDayPicker.getValue();
        Solar solarDate = LunarSolarConverter.lunarToSolar(lunarDate);
        // The converter's solar month is 1-based, hence -1 for Calendar; setDate then calls
        // updateDate, which redraws the wheels in lunar terms and fits the day range to the new
        // month.
        setDate(solarDate.solarYear, solarDate.solarMonth - 1, solarDate.solarDay);
    }

    public Solar getSolarDate() {
        // The calendar holds the solar date in both modes; the month is shifted so 1 is the first.
        Solar solarDate = new Solar();
        solarDate.solarYear = mCalendar.get(Calendar.YEAR);
        solarDate.solarMonth = mCalendar.get(Calendar.MONTH) + 1;
        solarDate.solarDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        return solarDate;
    }

    /**
     * 获得时间字符串
     */
    public String getTime(String pattern) {
        // Like getDate, formats the full instant, so either method can print both date and time.
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(mCalendar.getTime());
    }

    /**
     * 设置时间
     */
    public void setTime(int hours, int minute) {
        // Only hour and minute change; seconds and milliseconds keep their values.
        mCalendar.set(Calendar.HOUR_OF_DAY, hours);
        mCalendar.set(Calendar.MINUTE, minute);
        updateTime();
    }

    /**
     * 获得当前的小时数
     */
    public int getHour() {
        // Reads the wheel rather than the calendar; the two agree after a wheel change, setTime or
        // setCalendar.
        return hourPicker.getValue();
    }

    /**
     * 获得当前的分钟数
     */
    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    @Override
    public void onClick(View v) {
        // Date and time buttons are matched in two separate chains; any other view id falls
        // through both and is ignored.
        if (v.getId() == R.id.year_up_btn) {
            mYearPicker.changeValueByOne(true);
        } else if (v.getId() == R.id.year_down_btn) {
            mYearPicker.changeValueByOne(false);
        } else if (v.getId() == R.id.month_up_btn) {
            mMonthPicker.changeValueByOne(true);
        } else if (v.getId() == R.id.month_down_btn) {
            mMonthPicker.changeValueByOne(false);
        } else if (v.getId() == R.id.day_up_btn) {
            mDayPicker.changeValueByOne(true);
        } else if (v.getId() == R.id.day_down_btn) {
            mDayPicker.changeValueByOne(false);
        }

        if (v.getId() == R.id.hour_up_btn) {
            hourPicker.changeValueByOne(true);
        } else if (v.getId() == R.id.hour_down_btn) {
            hourPicker.changeValueByOne(false);
        } else if (v.getId() == R.id.minute_up_btn) {
            minPicker.changeValueByOne(true);
        } else if (v.getId() == R.id.minute_down_btn) {
            minPicker.changeValueByOne(false);
        }
    }

    public boolean isKeypadEnable() {
        return keypadEnable;
    }

    public void setKeypadEnable(boolean keypadEnable) {
        // Every step button is shown or set to GONE together, and GONE also frees their layout
        // space.
        this.keypadEnable = keypadEnable;

        if (keypadEnable) {
            yearUpBtn.setVisibility(View.VISIBLE);
            yearDownBtn.setVisibility(View.VISIBLE);
            monthUpBtn.setVisibility(View.VISIBLE);
            monthDownBtn.setVisibility(View.VISIBLE);
            dayUpBtn.setVisibility(View.VISIBLE);
            dayDownBtn.setVisibility(View.VISIBLE);

            hourUpBtn.setVisibility(View.VISIBLE);
            hourDownBtn.setVisibility(View.VISIBLE);
            minuteUpBtn.setVisibility(View.VISIBLE);
            minuteDownBtn.setVisibility(View.VISIBLE);
        } else {
            yearUpBtn.setVisibility(View.GONE);
            yearDownBtn.setVisibility(View.GONE);
            monthUpBtn.setVisibility(View.GONE);
            monthDownBtn.setVisibility(View.GONE);
            dayUpBtn.setVisibility(View.GONE);
            dayDownBtn.setVisibility(View.GONE);

            hourUpBtn.setVisibility(View.GONE);
            hourDownBtn.setVisibility(View.GONE);
            minuteUpBtn.setVisibility(View.GONE);
            minuteDownBtn.setVisibility(View.GONE);
        }
    }

}
