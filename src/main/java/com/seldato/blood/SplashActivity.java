/*
 * Shows a full-screen splash, then routes the user. On the first launch it clears a stored flag
 * and goes straight to the guide; on later launches it keeps the splash up for at least 1200 ms
 * and then opens the main screen if a login is stored, or the login screen otherwise.
 */
package com.seldato.blood;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.utils.PreferenceUtil;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    private String TAG = SplashActivity.class.getSimpleName();
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.splash_act);
        // Taken after the layout is set, so the minimum display time is counted from here.
        startTime = System.currentTimeMillis();

        //第一次启动
        if (PreferenceUtil.getBooleanValue(mContext, "key_if_first", true)) {
            PreferenceUtil.setBooleanValue(mContext, "key_if_first", false);
            startActivity(new Intent(mContext, GuideActivity.class));
            finish();
        } else {
            waitAmount();
        }
    }

    /**
     * 启动页至少停留1200毫秒后进入下一页
     */
    private void waitAmount() {
        // Example: if 300 ms have passed, next runs 900 ms later; if 1500 ms have passed, it runs
        // at once.
        long diff = System.currentTimeMillis() - startTime;
        if (diff <= 1200) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            }, 1200 - diff);
        } else {
            next();
        }
    }

    private void next() {
        // Finishing removes the splash from the back stack.
        startActivity(PreferenceUtil.isLogin(mContext) ? new Intent(mContext, MainActivity.class) : new Intent(mContext, LoginActivity.class));
        finish();
    }
}
