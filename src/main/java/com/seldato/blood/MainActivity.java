/*
 * Hosts the home, news and mine fragments in a ViewPager kept in step with a TabLayout, and
 * changes status bar flags per tab. On create it asks for storage and location permissions; only
 * when they are granted does it start the background services and subscribe to UpdateBean events
 * on RxBus, which can open a download prompt. Back first goes to the news fragment's own history,
 * then needs a second press within two seconds to exit. onDestroy removes the RxBus subscription
 * and stops the services.
 */
package com.seldato.blood;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.MainPageAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.base.BaseFragment;
import com.seldato.blood.base.BloodService;
import com.seldato.blood.base.UpdateService;
import com.seldato.blood.bean.UpdateBean;
import com.seldato.blood.event.UpdateGoEvent;
import com.seldato.blood.frame.main.CustomMainTabItem;
import com.seldato.blood.frame.main.MainHomeFragment;
import com.seldato.blood.frame.main.MainMineFragment;
import com.seldato.blood.frame.main.MainNewsFragment;
import com.seldato.blood.step.StepService;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Tab indexes matching the order in which initView adds the fragments.
     */
    public static int HOME_PAGE = 0;
    public static int NEWS_PAGE = 1;
    public static int MINE_PAGE = 2;

    /**
     * Index of the selected tab, written by onTabSelected and read by onBackPressed.
     */
    private int mCurrentPager = 0;
    private List<BaseFragment> fragmentList = new ArrayList<>();

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private MainNewsFragment newsFragment;

    /**
     * Created on the first update event and reused afterwards, so later events refresh one dialog
     * instead of stacking new ones.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);
        setTranslucentStatusExtend();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        initView();
        // Sets the status bar flags for the starting page 0 before any tab is selected.
        changeBarTextColor(0);
        // Services are started only from the permission result; a denial closes the activity.
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        fragmentList.add(new MainHomeFragment());
        newsFragment = new MainNewsFragment();
        fragmentList.add(newsFragment);
        fragmentList.add(new MainMineFragment());

        mCurrentPager = 0;
        MainPageAdapter adapter = new MainPageAdapter(getSupportFragmentManager(), fragmentList);
        // A limit equal to the page count keeps all three fragments alive while switching tabs, so
        // the news fragment keeps its state.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentPager);

        new CustomMainTabItem().setContext(this).setTabLayout(mTabLayout).build();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                KLog.i(TAG, "onPageSelected position:" + position);
                // Passing false switches pages without a scroll animation.
                mViewPager.setCurrentItem(position, false);
                mCurrentPager = position;
                changeBarTextColor(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with swipes; onTabSelected then updates mCurrentPager and
                // the bar flags. Selecting an already selected tab goes to onTabReselected, which
                // does nothing, so the two listeners do not loop.
                mTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * The news page gets fullscreen layout plus a light status bar on any API level; other pages,
     * from API 23 on, get fullscreen and stable layout, which drops the light bar flag. Below API
     * 23 other pages leave the flags unchanged.
     */
    private void changeBarTextColor(int position) {
        if (position == NEWS_PAGE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // On the news tab, Back first navigates within the news fragment as long as it can go
        // back.
        if (mCurrentPager == NEWS_PAGE && newsFragment.canGoBack()) {
            newsFragment.goBack();
            return;
        }
        // Example: a press at 10000 ms stores the time and shows the message; a press at 11500 ms
        // is 1500 ms later, under 2000, and exits; a press at 12500 ms would show the message
        // again and restart the window. Because lastExitClickTime starts at 0, the first press
        // always shows the message.
        if (!clickDuration()) {
            lastExitClickTime = System.currentTimeMillis();
            showMessage("再按一次退出程序");
            return;
        }
        super.onBackPressed();
    }

    private static final long EXIT_WAIT_TIME = 2000;
    private long lastExitClickTime = 0;

    /**
     * 判断距上次按返回键是否仍在退出等待时间内
     */
    private boolean clickDuration() {
        return System.currentTimeMillis() - lastExitClickTime < EXIT_WAIT_TIME;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换tab
     *
     * @param index
     */
    public void changeTab(int index) {
        mTabLayout.getTabAt(index).select();
    }

    /**
     * 启动后台Service
     */
    private void startService() {
        // setPackage restricts the intent to this app's own package.
        Intent intent = new Intent(this.mContext, BloodService.class);
        intent.setPackage(this.getPackageName());
        startService(intent);

        //下载服务
        Intent intent1 = new Intent(this.mContext, UpdateService.class);
        intent1.setPackage(this.getPackageName());
        startService(intent1);

        //计步服务
        Intent intent2 = new Intent(this.mContext, StepService.class);
        intent2.setPackage(this.getPackageName());
        startService(intent2);

        // The subscription is tagged with this activity, which onDestroy uses to unregister it.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<UpdateBean>() {
            @Override
            public void onEvent(UpdateBean updateBean) {
                // Only events flagged as a new version act; when isUserOper is set, an open prompt
                // is dismissed and nothing is shown, otherwise the download prompt opens.
                if(null != updateBean && updateBean.isNewVersionFlag()){
                        if(updateBean.isUserOper()){
                            if(null != dialog && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            return;
                        }
                        showUpdateDialog(updateBean);
                }
            }
        });
    }

    private void stopService() {
        //血压service
        Intent intent = new Intent(mContext, BloodService.class);
        intent.setPackage(this.getPackageName());
        stopService(intent);

        //下载服务
        Intent intent1 = new Intent(this.mContext, UpdateService.class);
        intent1.setPackage(this.getPackageName());
        stopService(intent1);
    }

    protected void checkPermission() {
        // RxPermissions emits one Boolean for the whole request, true only when all three
        // permissions are granted.
        new RxPermissions(mContext)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startService();
                        } else {
                            showMessage("缺少必要权限");
                            finish();
                        }
                    }
                });
    }

    private void showUpdateDialog(UpdateBean bean){
        if(null == dialog){
            dialog = new ConfirmDialog(mContext);
            dialog.setTitle("提示");
            dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
                @Override
                public void onBtnClick(int btn) {
                    // Only button value 1 posts UpdateGoEvent on RxBus; any other value just
                    // closes the prompt through the dialog's own handling.
                    if(1 == btn){
                        showMessage("下载中...");
                        RxBus.getDefault().post(new UpdateGoEvent());
                    }
                }
            });
        }
        dialog.setMsg("发现新版本，确认下载？");
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes the subscription tagged with this activity in startService before the services
        // are stopped.
        RxBus.getDefault().unregister(this);//取消注册RxBus
        stopService();
        super.onDestroy();
    }
}
