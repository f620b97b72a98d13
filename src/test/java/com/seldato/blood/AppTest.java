package com.seldato.blood;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldato.backend.BackendServer;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: a backend stand-in per test, the app pointed at it, and helpers to wait and read. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("app.host", "http://127.0.0.1:" + server.getPort() + "/app/");
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setIntValue(app, "agree", 1);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        }
        server.stop();
    }

    /** Runs the main looper (and so the HTTP callbacks) until the condition holds, for up to 10 s. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Waits for the toast with the given text. */
    protected void waitToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses a button (past the double-tap guard) and waits for the toast it should bring. */
    protected void submit(Activity activity, int id, String toast) throws InterruptedException {
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, id);
        waitToast(toast);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity the app asked for last, as Android would. */
    protected Activity follow() throws ClassNotFoundException {
        Intent intent = nextStarted();
        assertTrue("no activity was started", intent != null);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Calls a backend path directly, as a helper for setting up state. */
    protected JsonObject call(String path, String json) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/app/" + path)
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Registers a user on the backend and stores it as the signed-in user, as a login would. */
    protected UserBean signIn(String phone, String pwd) throws Exception {
        call("user/sendregistcode.json", "{\"loginNo\":\"" + phone + "\"}");
        call("user/userRegist.json", "{\"loginNo\":\"" + phone + "\",\"loginPwd\":\"" + pwd
                + "\",\"validateCode\":\"" + server.lastSms(phone) + "\"}");
        JsonObject login = call("user/login.json", "{\"loginNo\":\"" + phone + "\",\"loginPwd\":\"" + pwd + "\"}");
        UserBean user = GsonUtils.fromJson(login.get("appVO").toString(), UserBean.class);
        PreferenceUtil.saveUser(app, user);
        PreferenceUtil.setStringValue(app, "user_token", user.getPersonId());
        return user;
    }
}
