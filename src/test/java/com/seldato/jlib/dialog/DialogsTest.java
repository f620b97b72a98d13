/*
 * Shows each dialog of the jlib dialog package on a plain Material-themed Activity, works it
 * through its own views and appends every listener callback to reported. The whole list is then
 * compared at the end, so the order of callbacks is part of each assertion. show, click and
 * clickRow are static package-level helpers, and PickerDialogsTest reuses show and click.
 */
package com.seldato.jlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    private final List<Object> reported = new ArrayList<Object>();

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() runs the activity's lifecycle, so views inflated
        // afterwards use it.
        controller.get().setTheme(android.R.style.Theme_Material_Light);
        activity = controller.setup().get();
    }

    static <T extends Dialog> T show(T dialog) {
        // idle() runs the tasks that show() posted to the main looper, so the dialog's views are
        // in place before the test clicks or reads them.
        dialog.show();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static void clickRow(Dialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.menu_lv);
        // The row's position doubles as its id. getChildAt(position) matches the row only while
        // the first visible row is 0, which holds for these short lists.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void buttonDialogsReportCancelAsZeroAndConfirmAsOne() {
        ConfirmDialog cancelled = new ConfirmDialog(activity);
        cancelled.setOnBtnClickListener(reported::add);
        click(show(cancelled), R.id.cancel_tv);
        ConfirmDialog confirmed = new ConfirmDialog(activity);
        confirmed.setOnBtnClickListener(reported::add);
        click(show(confirmed), R.id.confirm_tv);
        ConfirmBottomDialog bottom = new ConfirmBottomDialog(activity);
        bottom.setOnBtnClickListener(reported::add);
        click(show(bottom), R.id.cancel_tv);
        ConfirmTipDialog tip = new ConfirmTipDialog(activity);
        tip.setOnBtnClickListener(reported::add);
        click(show(tip), R.id.confirm_tv);

        assertEquals(Arrays.<Object>asList(0, 1, 0, 1), reported);
        assertFalse(confirmed.isShowing() || bottom.isShowing() || tip.isShowing());
    }

    @Test
    public void editDialogReturnsTheTypedText() {
        final EditDialog dialog = show(new EditDialog(activity));
        dialog.setOnBtnClickListener(btnId -> reported.add(btnId + ":" + dialog.getMsg()));
        ((EditText) dialog.findViewById(R.id.msg_et)).setText(" 张三 ");
        // getMsg returns the text without its surrounding spaces, so " 张三 " arrives as "张三",
        // prefixed by 1 for confirm.
        click(dialog, R.id.confirm_tv);

        assertEquals(Arrays.<Object>asList("1:张三"), reported);
    }

    @Test
    public void selectDialogsReportTheChosenItems() {
        String[] names = {"甲", "乙", "丙"};
        String[] values = {"a", "b", "c"};
        SelectSingleDialog single = new SelectSingleDialog(activity, "单选");
        single.setNameArray(names);
        single.setValueArray(values);
        single.setOnItemClickListener((name, value, position) -> reported.add(name + value + position));
        clickRow(show(single), 1);
        // No value array is set on this dialog, and row 2 reports 丙 as both name and value, giving
        // "丙丙2".
        SelectBottomDialog bottom = new SelectBottomDialog(activity);
        bottom.setNameArray(names);
        bottom.setOnItemClickListener((name, value, position) -> reported.add(name + value + position));
        clickRow(show(bottom), 2);
        SelectMultiDialog multi = new SelectMultiDialog(activity, "多选");
        multi.setNameArray(names);
        multi.setValueArray(values);
        multi.setOnItemClickListener(selected -> reported.add(new ArrayList<String>(selected)));
        show(multi);
        // Rows 0 and 2 give [a, c]. all_layout then selects every row, and the next confirm gives
        // all three values.
        clickRow(multi, 0);
        clickRow(multi, 2);
        click(multi, R.id.confirm_tv);
        click(multi, R.id.all_layout);
        click(multi, R.id.confirm_tv);

        assertEquals(Arrays.<Object>asList("乙b1", "丙丙2", Arrays.asList("a", "c"), Arrays.asList("a", "b", "c")),
                reported);
        assertFalse(bottom.isShowing());
    }

    @Test
    public void selectMultiDialogRestoresAConfirmedSelection() {
        SelectMultiDialog multi = new SelectMultiDialog(activity, "多选");
        multi.setNameArray(new String[] {"甲", "乙", "丙"});
        // No value array is set here, so the selection is reported as names.
        multi.setOnItemClickListener(reported::add);
        show(multi);
        clickRow(multi, 1);
        click(multi, R.id.confirm_tv);
        // The list received on the first confirm is handed back as the selection, and confirming
        // again reports the same single entry.
        multi.setSelValue((ArrayList<String>) reported.get(0));
        click(multi, R.id.confirm_tv);

        assertEquals(Arrays.<Object>asList(Arrays.asList("乙"), Arrays.asList("乙")), reported);
    }

    @Test
    public void progressDialogShowsItsMessage() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMsg("正在上传");
        show(dialog);

        assertEquals("正在上传", ((TextView) dialog.findViewById(R.id.ui_progress_tv)).getText().toString());
    }
}
