/*
 * Hour-and-minute wheel widget backed by one Calendar. The constructor inflates the time layout,
 * sets the wheels to 0-23 and 0-59 with two-digit formatting, and copies the current time into
 * them; each wheel's listener then writes its value into the calendar. setTime and setCalendar
 * change the calendar first and call updateTime to copy hour and minute back to the wheels. The
 * optional step buttons move a wheel by one, and getTime formats the calendar's whole instant with
 * the caller's pattern.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePicker extends FrameLayout implements View.OnClickListener {

    private Context mContext;

    /**
     * 日历对象
     */
    private Calendar mCalendar;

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
    private Button hourUpBtn, hourDownBtn, minuteUpBtn, minuteDownBtn;

    /**
     * Mirrors the last setKeypadEnable call; button visibility is changed only there.
     */
    private boolean keypadEnable = false;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Starts at the current instant, including its date, which getTime can print though no
        // wheel shows it.
        mCalendar = Calendar.getInstance();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated wheels and buttons children of this view, so the
        // lookups below find them.
        inflater.inflate(R.layout.libdroid_picker_time, this, true);

        hourPicker = (NumberPicker) findViewById(R.id.time_hours);
        minPicker = (NumberPicker) findViewById(R.id.time_minutes);

        hourUpBtn = (Button) findViewById(R.id.hour_up_btn);
        hourUpBtn.setOnClickListener(this);
        hourDownBtn = (Button) findViewById(R.id.hour_down_btn);
        hourDownBtn.setOnClickListener(this);
        minuteUpBtn = (Button) findViewById(R.id.minute_up_btn);
        minuteUpBtn.setOnClickListener(this);
        minuteDownBtn = (Button) findViewById(R.id.minute_down_btn);
        minuteDownBtn.setOnClickListener(this);

        // Ranges are set before updateTime at the end of the constructor, so the current hour and
        // minute fall inside them.
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Writes only the calendar; no other wheel depends on the minute, so nothing is
                // refreshed.
                mCalendar.set(Calendar.MINUTE, newVal);
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
            }
        });

        updateTime();
    }


    public void setDefaultColor(int color) {
        hourPicker.setDefaultColor(color);
        minPicker.setDefaultColor(color);
    }

    public void setSelectorColor(int color) {
        hourPicker.setSelectorColor(color);
        minPicker.setSelectorColor(color);
    }

    public void setCenterLineColor(int color) {
        hourPicker.setCenterLineColor(color);
        minPicker.setCenterLineColor(color);
    }

    public void setTextSize(int size) {
        hourPicker.setTextSize(size);
        minPicker.setTextSize(size);
    }

    public boolean isKeypadEnable() {
        return keypadEnable;
    }

    /**
     * GONE hides the buttons and also frees their layout space.
     */
    public void setKeypadEnable(boolean keypadEnable) {
        this.keypadEnable = keypadEnable;
        if (keypadEnable) {
            hourUpBtn.setVisibility(View.VISIBLE);
            hourDownBtn.setVisibility(View.VISIBLE);
            minuteUpBtn.setVisibility(View.VISIBLE);
            minuteDownBtn.setVisibility(View.VISIBLE);
        } else {
            hourUpBtn.setVisibility(View.GONE);
            hourDownBtn.setVisibility(View.GONE);
            minuteUpBtn.setVisibility(View.GONE);
            minuteDownBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The labels are not stored; null or empty input becomes an empty label.
     */
    public void setLabel(String hourLabel, String minuteLabel) {

        if (TextUtils.isEmpty(hourLabel)) {
            hourPicker.setLabel("");
        } else {
            hourPicker.setLabel(hourLabel);
        }
        if (TextUtils.isEmpty(minuteLabel)) {
            minPicker.setLabel("");
        } else {
            minPicker.setLabel(minuteLabel);
        }
    }

    private void updateTime() {
        hourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        minPicker.setValue(mCalendar.get(Calendar.MINUTE));
    }

    /**
     * 获得时间字符串
     */
    public String getTime(String pattern) {
        // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException; the date part
        // of the calendar is printed if the pattern asks for it.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(mCalendar.getTime());
    }

    /**
     * 获得当前的小时数
     */
    public int getHour() {
        // Reads the wheel while getMinute reads the calendar; both agree after a wheel change,
        // setTime or setCalendar.
        return hourPicker.getValue();
    }

    /**
     * 获得当前的分钟数
     */
    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    /**
     * 设置时间
     */
    public void setTime(int hours, int minute) {
        // Other fields, including seconds, keep their values; a lenient calendar turns hour 24
        // into 0 of the next day.
        mCalendar.set(Calendar.HOUR_OF_DAY, hours);
        mCalendar.set(Calendar.MINUTE, minute);
        updateTime();
    }

    /**
     * 设置当前日期
     */
    public void setCalendar(Calendar calendar) {
        // Stores the caller's object itself, so wheel changes write into it directly.
        this.mCalendar = calendar;
        updateTime();
    }

    /**
     * 获取当前的日期
     */
    public Calendar getCalendar() {
        // Returns the live calendar; edits to it reach the wheels only through setTime or
        // setCalendar.
        return mCalendar;
    }

    @Override
    public void onClick(View v) {

        // Ids are compared one by one; any other view id is ignored.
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
}
