/*
 * Tests the main screen: the services it starts, its three tabs and the two-press exit on back. It
 * also covers the home tab's last reading and tiles, the news web page, the mine tab's user row
 * and links, the generic web page, and the settings flows for updates and logout. Most tests sign
 * in and then open MainActivity through main(), which grants the permissions it asks for. The
 * server field supplies users, readings and the advertised app version. Clicks meant to open a
 * screen go through opens, which returns the class of the next started activity. A test that
 * creates an UpdateService stores it in updateService so the @After hook destroys it.
 */
package com.seldato.blood.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.google.gson.JsonObject;
import com.seldato.blood.AppTest;
import com.seldato.blood.MainActivity;
import com.seldato.blood.WebViewActivity;
import com.seldato.blood.base.BloodService;
import com.seldato.blood.base.FileMgr;
import com.seldato.blood.base.UpdateService;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.event.BloodLastEvent;
import com.seldato.blood.event.CheckUpdateEvent;
import com.seldato.blood.event.UserEvent;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.frame.home.BloodActivity;
import com.seldato.blood.frame.home.HealthInquiryActivity;
import com.seldato.blood.frame.home.PulmonaryActivity;
import com.seldato.blood.frame.home.StepActivity;
import com.seldato.blood.frame.main.MainMineFragment;
import com.seldato.blood.frame.main.MainNewsFragment;
import com.seldato.blood.frame.mine.DeviceActivity;
import com.seldato.blood.frame.mine.RechargeActivity;
import com.seldato.blood.frame.mine.RelateActivity;
import com.seldato.blood.frame.mine.ScoreActivity;
import com.seldato.blood.frame.mine.SetActivity;
import com.seldato.blood.frame.mine.SuggestActivity;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.frame.user.UserAuthActivity;
import com.seldato.blood.frame.user.UserInfoActivity;
import com.seldato.blood.step.StepService;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.LoadRetryView;
import com.seldato.blood.view.SetItemView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the main screen, its home, news and mine tabs, the web pages and the settings. */
public class MainTest extends AppTest {
    private static final String PHONE = "13800138000";
    /**
     * Set only by the tests that create UpdateService. It stays null otherwise, and
     * stopUpdateService then does nothing.
     */
    private ServiceController<UpdateService> updateService;

    @After
    public void stopUpdateService() {
        if (updateService != null) updateService.destroy();
    }

    /** The main screen with its permissions granted up front, as the user would grant them. */
    private MainActivity main() {
        // Granted before start. mainClosesWhenPermissionIsDenied skips this step, so there the
        // screen asks for the permissions itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return start(MainActivity.class);
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        // Returns the first attached fragment that is an instance of cls, subclasses included. If
        // there is none, it fails with an AssertionError naming the class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getSimpleName());
    }

    private static TabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.tab_layout);
    }

    /** Clicks the view and returns the class the app opened. */
    private String opens(View view) {
        // The main looper's clock moves 600 ms before the click. performClick returns false when
        // the view has no click listener, which fails the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        return nextStarted().getComponent().getClassName();
    }

    private static String loadedUrl(Activity activity) {
        // The last URL the shadow saw the view load, or null if it loaded none.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void mainStartsServicesKeepsTabsInStepAndLeavesOnSecondBack() throws Exception {
        signIn(PHONE, "secret1");
        MainActivity main = main();
        // Each getNextStartedService takes one started service off the shadow's record, so this
        // also pins the start order: BloodService, UpdateService, then StepService.
        assertEquals(BloodService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(3, tabs(main).getTabCount());
        // Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
        // in step both ways.
        tabs(main).getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs(main).getSelectedTabPosition());

        // The first back press only shows the toast and keeps the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the exit window, so the next press counts as a new first press.
        Thread.sleep(2100); // the wait uses the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // 1500 ms is inside the window, so this press finishes the screen. Together, the two waits
        // place the window between 1500 and 2100 ms.
        Thread.sleep(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainClosesWhenPermissionIsDenied() throws Exception {
        signIn(PHONE, "secret1");
        // Started without main(), so the permissions are not granted and the screen starts a
        // request for result.
        MainActivity main = start(MainActivity.class);
        ShadowActivity sa = shadowOf(main);
        // Answers that request with RESULT_CANCELED, as a denial.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Runs the work the result posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("缺少必要权限"));
        assertTrue(main.isFinishing());
        // No service at all is started when the permissions are refused.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void homeShowsLastReadingAndOpensTilesAndEntries() throws Exception {
        UserBean user = signIn(PHONE, "secret1");
        // One reading for this user is on the server before the screen opens, so the home tab
        // shows it as the last reading.
        call("usermedical/addMedicalRecord.json", "{\"personId\":\"" + user.getPersonId()
                + "\",\"highpressure\":\"150\",\"lowvoltage\":\"85\",\"pulse\":\"72\",\"createTime\":\"2024-05-01 08:00:00\"}");
        MainActivity main = main();
        waitUntil(() -> "150".equals(text(main, R.id.systolic_tv)));
        assertEquals("85", text(main, R.id.diastolic_tv));
        assertEquals("72", text(main, R.id.heart_tv));
        // This is the text the app gives a reading of 150 over 85.
        assertEquals("一级收缩期高血压", text(main, R.id.result_tv));
        assertEquals("2024-05-01 08:00:00", text(main, R.id.date_tv));

        // Tiles in order: 0 and 1 open native screens, 2 opens the health report page and 3 opens
        // the store page.
        RecyclerView tiles = main.findViewById(R.id.category_rv);
        assertEquals(BloodActivity.class.getName(), opens(tiles.getChildAt(0)));
        assertEquals(HealthInquiryActivity.class.getName(), opens(tiles.getChildAt(1)));
        tiles.getChildAt(2).performClick();
        // The report URL carries the signed-in user's personId.
        String report = "https://appserver.health.example/show/report/myhealthReport.html?personId=" + user.getPersonId();
        assertEquals(report, loadedUrl(follow()));
        tiles.getChildAt(3).performClick();
        assertEquals("https://store.example", loadedUrl(follow()));
        assertEquals(StepActivity.class.getName(), opens(main.findViewById(R.id.step_view)));
        assertEquals(PulmonaryActivity.class.getName(), opens(main.findViewById(R.id.pulmonary_view)));
    }

    @Test
    public void homeShowsZerosWithoutReadingAndRetryViewWhenServerFails() throws Exception {
        signIn(PHONE, "secret1");
        // With an unknown token the server cannot find the user. Its message shows as a toast, and
        // the home tab swaps its data for the retry view.
        PreferenceUtil.setStringValue(app, "user_token", "nobody");
        MainActivity main = main();
        LoadRetryView load = main.findViewById(R.id.load_layout);
        waitUntil(() -> load.getRetryLayout().getVisibility() == View.VISIBLE);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.data_layout).getVisibility());

        // Signs in another account, which has no readings yet, so the retry succeeds with nothing
        // to show.
        signIn("13900139000", "secret1");
        // After a successful reload with no reading, the numbers are 0 and the result text is
        // empty.
        load.getRetryTV().performClick();
        waitUntil(() -> main.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, load.getVisibility());
        assertEquals("0", text(main, R.id.systolic_tv));
        assertEquals("0", text(main, R.id.heart_tv));
        assertEquals("", text(main, R.id.result_tv));

        // Points app.host at a local port that refuses connections.
        System.setProperty("app.host", "http://127.0.0.1:1/app/");
        // The reload that BloodLastEvent starts then fails and brings the retry view back.
        RxBus.getDefault().post(new BloodLastEvent());
        waitUntil(() -> load.getVisibility() == View.VISIBLE && load.getRetryLayout().getVisibility() == View.VISIBLE);
    }

    @Test
    public void newsLoadsWhenFirstShownAndBackStepsBackInPage() throws Exception {
        signIn(PHONE, "secret1");
        MainActivity main = main();
        // The news page's WebView is child 1 of the fragment's root view.
        WebView web = (WebView) ((ViewGroup) page(main, MainNewsFragment.class).getView()).getChildAt(1);
        // Nothing is loaded until the tab is first shown.
        assertNull(shadowOf(web).getLastLoadedUrl());
        tabs(main).getTabAt(1).select();
        // Selecting the tab loads the news index from the test server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/show/news/index.html", shadowOf(web).getLastLoadedUrl());

        // Two history entries give the page somewhere to go back to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:" + server.getPort() + "/show/about/aboutus.html"); // a link followed
        // Cleared so that the null check below proves the first back press showed no toast.
        ShadowToast.reset();
        main.onBackPressed();
        // The first back press goes back inside the web page instead of starting the exit
        // countdown.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The second press falls through to the screen's exit toast.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineShowsUserRefreshesOnUserEventAndOpensRows() throws Exception {
        UserBean user = signIn(PHONE, "secret1");
        // The name is saved locally before the main screen opens, so the mine tab reads it on
        // creation.
        user.setPersonName("张三");
        PreferenceUtil.saveUser(app, user);
        MainActivity main = main();
        tabs(main).getTabAt(2).select();
        View mine = page(main, MainMineFragment.class).getView();
        TextView name = mine.findViewById(R.id.name_tv);
        ImageView auth = mine.findViewById(R.id.auth_iv);
        assertEquals("张三", name.getText().toString());
        // The auth icon is checked by the drawable resource it was created from. An unverified
        // user gets the not-verified icon.
        assertEquals(R.drawable.icon_auth_no, shadowOf(auth.getDrawable()).getCreatedFromResId());

        assertEquals(UserAuthActivity.class.getName(), opens(auth));
        // rows and screens are parallel arrays: clicking rows[i] must open screens[i].
        int[] rows = {R.id.person_layout, R.id.device_layout, R.id.score_layout, R.id.relate_layout,
                R.id.recharge_layout, R.id.suggest_layout, R.id.set_layout, R.id.yinsi_layout};
        Class<?>[] screens = {UserInfoActivity.class, DeviceActivity.class, ScoreActivity.class, RelateActivity.class,
                RechargeActivity.class, SuggestActivity.class, SetActivity.class, WebViewActivity.class};
        for (int i = 0; i < rows.length; i++) assertEquals(screens[i].getName(), opens(mine.findViewById(rows[i])));
        // The about row opens a web page, whose loaded URL is read from the activity that follow
        // returns.
        mine.findViewById(R.id.about_layout).performClick();
        assertEquals("http://appserver.health.example/show/about/aboutus.html", loadedUrl(follow()));

        // The server verifies the ID card and returns the updated user, under the new name, in
        // appVO.
        JsonObject verified = call("usercenter/addIdCard.json", "{\"personId\":\"" + user.getPersonId()
                + "\",\"idCard\":\"110101199003071234\",\"personName\":\"李四\"}");
        // Saving that user and posting UserEvent makes the mine tab read the user again.
        PreferenceUtil.saveUser(app, GsonUtils.fromJson(verified.get("appVO").toString(), UserBean.class));
        RxBus.getDefault().post(new UserEvent());
        // Checked straight after the post, with no wait, so the tab must update as the event is
        // posted.
        assertEquals("李四", name.getText().toString());
        assertEquals(R.drawable.icon_auth_yes, shadowOf(auth.getDrawable()).getCreatedFromResId());
        // Once verified, the auth icon no longer takes clicks.
        assertFalse(auth.isEnabled());
    }

    @Test
    public void webPageLoadsTheGivenUrlGoesBackThenCloses() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/show/report/myTrend.html?personId=1";
        // The page URL comes in through the APPLY_URL extra.
        WebViewCommActivity page = start(WebViewCommActivity.class,
                new Intent(app, WebViewCommActivity.class).putExtra(WebViewCommActivity.APPLY_URL, url));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Two history entries, so the page can go back once.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:" + server.getPort() + "/show/about/aboutus.html");
        // The left title button goes back one page in the WebView and leaves the screen open.
        page.findViewById(R.id.title_left_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The right title button closes the screen.
        page.findViewById(R.id.title_right_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsFindUpdateDownloadItAndLogOut() throws Exception {
        signIn(PHONE, "secret1");
        // The server advertises 1.6.10 while the version row shows V1.6.7. For 1.6.10 to count as
        // newer, the parts must be compared as numbers, since a string comparison ranks "1.6.10"
        // below "1.6.7".
        server.setAppVersion("1.6.10");
        MainActivity main = main();
        // Created by hand, the update service runs its own check and shows the download dialog.
        updateService = Robolectric.buildService(UpdateService.class).create();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发现新版本，确认下载？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv)).getText().toString());
        // Cancelling this first dialog means the dialog checked later comes from the version row.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();

        tabs(main).getTabAt(2).select();
        page(main, MainMineFragment.class).getView().findViewById(R.id.set_layout).performClick();
        SetActivity set = (SetActivity) follow();
        SetItemView version = set.findViewById(R.id.version_layout);
        assertEquals("V1.6.7", version.getTipTV().getText().toString());
        // The mark appears only once the check has finished.
        waitUntil(() -> version.getMarkTV().getVisibility() == View.VISIBLE);
        assertEquals("  New  ", version.getMarkTV().getText().toString());
        version.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，确认下载？", ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
        // The download runs off the main thread, and the installer is started from the service's
        // context, so the test waits for it there.
        waitUntil(() -> shadowOf(updateService.get()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(updateService.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content Uri from the app's FileProvider authority, not a plain file
        // path.
        assertEquals("com.fenravia.rueiguangkangtai.fileprovider", installer.getData().getAuthority());
        // Exactly one file is in the APK folder, holding the bytes the server served.
        File[] apks = new File(FileMgr.getApkPath(app)).listFiles();
        assertEquals(1, apks.length);
        assertTrue(new String(Files.readAllBytes(apks[0].toPath()), StandardCharsets.UTF_8).startsWith("stand-in update package"));

        // The main looper's clock moves 600 ms before the logout click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        set.findViewById(R.id.logout_btn).performClick();
        // Logout clears the login flag and the saved user, opens the login screen and finishes
        // both the settings and main screens.
        assertFalse(PreferenceUtil.isLogin(app));
        assertNull(PreferenceUtil.getUser(app));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateMarkClearsWhenCheckFailsAndVersionRowDoesNothing() throws Exception {
        signIn(PHONE, "secret1");
        // The service is created without the main screen, and its check alone sets the mark on the
        // settings screen.
        updateService = Robolectric.buildService(UpdateService.class).create();
        SetActivity set = start(SetActivity.class);
        SetItemView version = set.findViewById(R.id.version_layout);
        waitUntil(() -> version.getMarkTV().getVisibility() == View.VISIBLE);

        System.setProperty("app.host", "http://127.0.0.1:1/app/");
        // CheckUpdateEvent(true) starts a new check. Against the unreachable host it fails, and
        // the mark is cleared.
        RxBus.getDefault().post(new CheckUpdateEvent(true));
        waitUntil(() -> version.getMarkTV().getVisibility() == View.GONE);
        // Reset so that a null below means the click opened no dialog.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With no update known, clicking the version row does nothing.
        version.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
