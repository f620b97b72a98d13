/*
 * Common screen behaviour. onCreate records the activity in ActivityMgr, and onDestroy closes any
 * open progress dialog before removing the activity again. The status-bar and title helpers look
 * views up by id in the current content, so subclasses call them after setting their layout. The
 * bar_view helper sizes a layout placeholder to the status bar, and showProgress reuses one dialog
 * per screen.
 */
package com.seldato.blood.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.jlib.dialog.ProgressDialog;
import com.seldato.jlib.tool.ActivityMgr;

/**
 * Base of every screen: the shared title bar (title_layout, title_left_btn, title_tv, title_right_btn), the status
 * bar, toasts and a progress dialog. onCreate sets no content, so a subclass may still request window features.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the Context for toasts and the progress dialog.
     */
    protected BaseActivity mContext;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityMgr.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the window goes away.
        closeProgress();
        ActivityMgr.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * 白色状态栏配白色标题栏（深色图标，M以下保留主题色），内容在状态栏之下
     */
    protected void setTranslucentStatus() {
        // Light status-bar icons need API 23, so below that the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTranslucentStatus(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void setTranslucentStatus(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the translucent flag and drawing the bar background are what let
            // setStatusBarColor take effect; below API 21 nothing is done.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 内容延伸到透明状态栏之下，布局中的bar_view由setBarViewHeight撑开
     */
    protected void setTranslucentStatusExtend() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatus(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN draws content under the status bar, and LAYOUT_STABLE keeps the
            // insets fixed when the bars show or hide.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 the translucent-status flag is the only way to extend content under
            // the bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setBarViewHeight() {
        setBarViewHeight(findViewById(R.id.bar_view));
    }

    /**
     * Gives the placeholder view the height of the status bar.
     */
    static void setBarViewHeight(View barView) {
        Context context = barView.getContext();
        // Looks up the platform's status_bar_height dimension by name. When it is not found, the
        // id is 0 and the placeholder gets height 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        barView.getLayoutParams().height = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
        barView.requestLayout();
    }

    /**
     * 标题栏：标题文字，左键关闭页面，右键默认隐藏
     */
    protected void initTitle(String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        // The left button closes the screen; a subclass can set another listener afterwards to
        // replace this one.
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @param lightContent 标题文字和返回键为白色（深色或图片背景上）
     * @param bgColor      标题栏背景色，0为透明
     */
    protected void initTitle(String title, boolean lightContent, int bgColor) {
        initTitle(title);
        // The background is set whatever lightContent is. With lightContent false, the text and
        // button keep their layout colours.
        findViewById(R.id.title_layout).setBackgroundColor(bgColor);
        if (lightContent) {
            ((TextView) findViewById(R.id.title_tv)).setTextColor(Color.WHITE);
            ((ImageButton) findViewById(R.id.title_left_btn)).setColorFilter(Color.WHITE);
        }
    }

    /**
     * Toast; safe to call from any thread.
     */
    public void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showProgress(String msg) {
        // Created on first use and kept, so repeated calls reuse one dialog and only change its
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMsg(msg);
        // show() runs only when the dialog is hidden, so calling showProgress again while it shows
        // just updates the text.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Closes the progress dialog; does nothing when none is shown.
     */
    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected String getTrimText(TextView view) {
        // Leading and trailing whitespace is removed, so a field holding only spaces gives "".
        return view.getText().toString().trim();
    }
}
