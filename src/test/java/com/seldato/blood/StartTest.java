/*
 * Checks the app's first screens: where the splash screen sends the user in each preference state,
 * that the guide shows its start button only on its last page, and that the login screen's
 * agreement dialog closes the screen when declined and stops appearing once accepted. Screens are
 * started directly, and the next requested activity is read from the application's record of
 * starts.
 */
package com.seldato.blood;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash routing, the first-start guide and the login screen's agreement dialog. */
public class StartTest extends AppTest {

    @Test
    public void splashRoutesFirstToGuideThenToLoginOrMain() throws Exception {
        PreferenceUtil.setBooleanValue(app, "key_if_first", true);
        // With the first-start flag set, the guide is requested at once, without waiting for the
        // splash delay.
        start(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        // No preference is changed before this second start, so its different route depends only
        // on what the first start left stored.
        SplashActivity splash = start(SplashActivity.class);
        assertNull(nextStarted());
        // Nothing is requested until the looper clock moves 1200 ms, and then the splash screen
        // hands off to login and closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A stored token is what moves the same delayed route from the login screen to the main
        // screen.
        PreferenceUtil.setStringValue(app, "user_token", "p1");
        start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideShowsStartOnLastPageThenOpensLogin() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View startBtn = guide.findViewById(R.id.start_btn);
        assertEquals(View.GONE, startBtn.getVisibility());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, startBtn.getVisibility());
        click(guide, R.id.start_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginAgreementAcceptedStaysAwayDeclinedCloses() {
        // The base setup marks the agreement as accepted; resetting it to 0 makes the dialog
        // appear.
        PreferenceUtil.setIntValue(app, "agree", 0);
        LoginActivity login = start(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(login.isFinishing());
        // Declining closes the login screen and leaves the agreement at 0.
        assertEquals(0, PreferenceUtil.getIntValue(app, "agree", 0));

        login = start(LoginActivity.class);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        assertEquals(1, PreferenceUtil.getIntValue(app, "agree", 0));

        // Clears the dialog record, so the null check can only fail if this third start shows a
        // new dialog.
        ShadowDialog.reset();
        start(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
