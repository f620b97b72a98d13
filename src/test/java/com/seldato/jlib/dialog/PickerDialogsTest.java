/*
 * Works the date, date-time, time, lunar and address picker dialogs by simulated finger drags on
 * their wheels, then presses confirm. Each listener result is recorded as a string: "yyyy-MM-dd
 * HH:mm" for calendars, and names followed by codes for addresses. The full sequence is compared
 * at the end. drag() depends on the dialog being laid out, because it measures a row's height from
 * the wheel's views before moving.
 */
package com.seldato.jlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seldato.jlib.dialog.calendar.DatePicker;
import com.seldato.jlib.dialog.calendar.DateTimePicker;
import com.seldato.jlib.dialog.calendar.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static com.seldato.jlib.dialog.DialogsTest.click;
import static com.seldato.jlib.dialog.DialogsTest.show;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    private Activity activity;
    private final List<String> reported = new ArrayList<String>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(android.R.style.Theme_Material_Light);
        activity = controller.setup().get();
    }

    /** Drags a picker or wheel by whole rows as a finger would: positive rows show later items. */
    private static void drag(Dialog dialog, int id, int rows) {
        // Idling first lets layout finish, so the heights used below are not 0.
        shadowOf(getMainLooper()).idle();
        View view = dialog.findViewById(id);
        // A NumberPicker shows three rows, so a row is a third of its height. Other wheels take
        // the height of their first child.
        float rowHeight = view instanceof NumberPicker ? view.getHeight() / 3f
                : ((ViewGroup) view).getChildAt(0).getHeight();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Moving the finger up shows later items. With rows=1, y=100 and a row of 40, endY is 100
        // - 40.5 = 59.5, slightly more than one row, so the row boundary is crossed.
        float endY = y - rows * (rowHeight + 0.5f);
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE after 50 ms and UP after 60 ms all share the down time t, and MOVE and UP end
        // at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, endY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, endY, 0));
    }

    private void report(Calendar calendar) {
        reported.add(format.format(calendar.getTime()));
    }

    private void report(String province, String provinceCode, String city, String cityCode, String county,
                        String countyCode) {
        reported.add(province + provinceCode + city + cityCode + county + countyCode);
    }

    private static Calendar day(int year, int month, int day) {
        // month is 1-based here and becomes Calendar's 0-based month. The time is fixed at 08:30,
        // so reports show 08:30 unless a wheel changes it.
        return new GregorianCalendar(year, month - 1, day, 8, 30);
    }

    @Test
    public void dateAndTimePickersReportTheChosenDayAndTime() {
        DatePickerDialog date = new DatePickerDialog(activity);
        date.setCalendar(day(2023, 1, 31));
        date.setOnModDateListener(this::report);
        show(date);
        // One month on from 2023-01-31 is February, which has no 31st, so the day reported is 28:
        // "2023-02-28 08:30".
        drag(date, R.id.date_month, 1);
        click(date, R.id.confirm_tv);

        DateTimePickerDialog dateTime = new DateTimePickerDialog(activity);
        dateTime.setCalendar(day(2024, 2, 29));
        dateTime.setOnModDateListener(this::report);
        show(dateTime);
        // One year back from 2024-02-29 is 2023, which has no 29 February, so the day becomes 28.
        // Two hours on turns 08:30 into 10:30.
        drag(dateTime, R.id.date_year, -1);
        drag(dateTime, R.id.time_hours, 2);
        click(dateTime, R.id.confirm_tv);

        TimePickerDialog time = new TimePickerDialog(activity);
        time.setCalendar(day(2024, 5, 1));
        time.setOnModTimeListener(this::report);
        show(time);
        // Five rows back on the minutes wheel turn 08:30 into 08:25, and the date is unchanged.
        drag(time, R.id.time_minutes, -5);
        click(time, R.id.confirm_tv);

        assertEquals(Arrays.asList("2023-02-28 08:30", "2023-02-28 10:30", "2024-05-01 08:25"), reported);
    }

    @Test
    public void datePickersFormatTheDayWithTheGivenPattern() {
        DatePickerDialog date = new DatePickerDialog(activity);
        date.setCalendar(day(2023, 1, 31));
        show(date);
        DateTimePickerDialog dateTime = new DateTimePickerDialog(activity);
        dateTime.setCalendar(day(2024, 2, 29));
        show(dateTime);

        // getDate formats the picker's current day with whatever pattern it is given.
        assertEquals("2023/01/31", ((DatePicker) date.findViewById(R.id.date_picker)).getDate("yyyy/MM/dd"));
        assertEquals("2024-02-29 08:30",
                ((DateTimePicker) dateTime.findViewById(R.id.datetime_picker)).getDate("yyyy-MM-dd HH:mm"));
    }

    @Test
    public void lunarModeReportsTheSolarDayOfTheChosenLunarDay() {
        // 2023-03-20 is lunar 2023-2-29, and the next day is 2-30.
        DatePickerDialog date = new DatePickerDialog(activity);
        date.setShowLunarSolarBox(true);
        date.setCalendar(day(2023, 3, 20));
        date.setOnModDateListener(this::report);
        show(date);
        // The lunar button switches the wheels to lunar 2023-2-29, and one row on the day wheel
        // gives 2-30.
        click(date, R.id.lunar_rb);
        drag(date, R.id.date_day, 1);
        NumberPicker dayPicker = (NumberPicker) date.findViewById(R.id.date_day);
        NumberPicker monthPicker = (NumberPicker) date.findViewById(R.id.date_month);
        // The month picker's value is 0-based, so value 1 is printed as month 2. On confirm the
        // lunar 2-30 is reported as solar 2023-03-21.
        reported.add(monthPicker.getValue() + 1 + "-" + dayPicker.getValue());
        click(date, R.id.confirm_tv);

        // 2020-05-23 is the first day of the leap fourth month.
        DateTimePickerDialog dateTime = new DateTimePickerDialog(activity);
        dateTime.setShowLunarSolarBox(true);
        dateTime.setCalendar(day(2020, 5, 23));
        dateTime.setOnModDateListener(this::report);
        show(dateTime);
        click(dateTime, R.id.lunar_rb);
        // Leap fourth month day 1 moves to day 2, which confirm reports as the next solar day,
        // 2020-05-24.
        drag(dateTime, R.id.date_day, 1);
        click(dateTime, R.id.confirm_tv);

        assertEquals(Arrays.asList("2-30", "2023-03-21 08:30", "2020-05-24 08:30"), reported);
    }

    @Test
    public void addressPickerReportsTheChosenNamesAndCodes() {
        AddressPickerDialog dialog = new AddressPickerDialog(activity);
        dialog.setOnAddressClickListener(this::report);
        show(dialog);
        // Each wheel starts at row 0, and one row down on each picks 广东省, 深圳市 and 福田区.
        drag(dialog, R.id.province_picker, 1);
        drag(dialog, R.id.city_picker, 1);
        drag(dialog, R.id.county_picker, 1);
        click(dialog, R.id.confirm_tv);

        // The three indexes preselect province row 2, city row 1 and county row 1, giving 浙江省, 宁波市
        // and 江北区 with no dragging.
        AddressPickerDialog preset = new AddressPickerDialog(activity, 2, 1, 1);
        preset.setOnAddressClickListener(this::report);
        click(show(preset), R.id.confirm_tv);

        assertEquals(Arrays.asList("广东省440000深圳市440300福田区440304", "浙江省330000宁波市330200江北区330205"),
                reported);
    }

    @Test
    public void addressPickerReportsBlankCityAndCountyWhereALevelHasNoArray() {
        // Array names looked up under another package are not found, as for a place with no list.
        final String[] packageName = {activity.getPackageName()};
        Context context = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return packageName[0];
            }
        };
        // noCities loads its lists while the package name is still right. Only its province is
        // changed after the switch, so the city list for the new province is not found.
        AddressPickerDialog noCities = show(new AddressPickerDialog(context));
        noCities.setOnAddressClickListener(this::report);
        AddressPickerDialog noCounties = show(new AddressPickerDialog(context));
        noCounties.setOnAddressClickListener(this::report);
        // noCounties moves to 广东省 while the names still resolve, so its city list is loaded. After
        // the switch only the county list is missing, and its report ends at 深圳市.
        drag(noCounties, R.id.province_picker, 1);
        AddressPickerDialog preset = new AddressPickerDialog(context);
        preset.setOnAddressClickListener(this::report);
        packageName[0] = "none";
        // The codes select 广东省, but with the package now "none" no city or county list is found,
        // and the report holds the province alone.
        preset.setAddrCode("440000", "440300", "440304");
        click(show(preset), R.id.confirm_tv);
        drag(noCities, R.id.province_picker, 1);
        click(noCities, R.id.confirm_tv);
        drag(noCounties, R.id.city_picker, 1);
        click(noCounties, R.id.confirm_tv);
        // Created after the switch, this dialog confirms its first province, 北京市, with no city or
        // county.
        AddressPickerDialog nothing = show(new AddressPickerDialog(context));
        nothing.setOnAddressClickListener(this::report);
        click(nothing, R.id.confirm_tv);

        assertEquals(Arrays.asList("广东省440000", "广东省440000", "广东省440000深圳市440300", "北京市110000"), reported);
    }
}
