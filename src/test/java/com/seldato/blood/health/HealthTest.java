/*
 * Robolectric tests for the lung-capacity screen, fed by a fake microphone, and for asking health
 * questions and reading their history and answers against the AppTest server. blow installs an
 * audio source per recording, and result steps the screen's refresh until a new dialog appears.
 * clearMicrophone removes the source after each test so it does not carry into later ones.
 */
package com.seldato.blood.health;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.google.gson.JsonObject;
import com.seldato.blood.AppTest;
import com.seldato.blood.frame.home.HealthInquiryActivity;
import com.seldato.blood.frame.home.HealthInquiryDetailActivity;
import com.seldato.blood.frame.home.HealthInquiryHistoryActivity;
import com.seldato.blood.frame.home.PulmonaryActivity;
import com.seldato.jlib.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lung capacity and the health questions. */
public class HealthTest extends AppTest {

    /**
     * Runs after every test, so a source provider set by blow does not leak.
     */
    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Each recording hears the given number of loud reads (mean byte 80, worth 50 each), then quiet. */
    private static void blow(int... loudReads) {
        // The identity map gives each AudioRecord instance its own source. The map's size when a
        // new record appears picks that record's entry in loudReads, so the first recording uses
        // loudReads[0] and the second loudReads[1]. More recordings than values would index past
        // the array.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            final int loud = loudReads[sources.size()];
            int reads;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read fills the whole requested span with 80 while reads is below loud, then
                // with 0; reads counts calls, not bytes.
                Arrays.fill(data, offset, offset + size, (byte) (reads++ < loud ? 80 : 0));
                try {
                    // Each read takes 10 ms, and an interrupt ends recording by returning 0 bytes.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Returning size reports a full read.
                return size;
            }
        }));
    }

    /** Lets the screen's 20 ms refresh run until the result dialog shows. */
    private static ConfirmDialog result(int dialogsBefore) throws InterruptedException {
        // Each of up to 1500 rounds advances 20 ms of looper time and sleeps 10 ms of real time
        // for the recording thread. The loop stops once the shown-dialog count differs from
        // dialogsBefore, and the latest dialog is then cast to ConfirmDialog.
        for (int i = 0; i < 1500 && ShadowDialog.getShownDialogs().size() == dialogsBefore; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void blowingEndsInCapacityDialogThenTryAgainOrStop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Ten loud reads give 500 on the first try and four give 200 on the second, as the
        // asserted messages show.
        blow(10, 4);
        PulmonaryActivity screen = start(PulmonaryActivity.class);
        ConfirmDialog dialog = result(0);
        assertEquals("您的肺活量：500", dialog.getMsgTV().getText().toString());
        assertEquals("500", text(screen, R.id.data_tv));

        // Confirm starts a new recording, which gets the second source, and its dialog is the
        // second one shown, hence result(1).
        dialog.getConfirmTV().performClick(); // 再试一次
        dialog = result(1);
        assertEquals("您的肺活量：200", dialog.getMsgTV().getText().toString());
        assertFalse(screen.isFinishing());
        dialog.getCancelTV().performClick(); // 不测了
        assertTrue(screen.isFinishing());
    }

    /**
     * Without a microphone grant, the request is refused and a dialog mentioning recording
     * appears. Its settings button opens this app's details screen for a result, and coming back
     * without a grant toasts failure and closes the screen.
     */
    @Test
    public void refusedMicrophoneShowsSettingsDialog() throws Exception {
        PulmonaryActivity screen = start(PulmonaryActivity.class);
        ShadowActivity sa = shadowOf(screen);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Idling lets the refusal's dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getMsgTV().getText().toString().contains("录音"));

        dialog.getConfirmTV().performClick(); // 设置
        Intent settings = sa.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        sa.receiveResult(settings, Activity.RESULT_CANCELED, null); // back without granting
        waitToast("权限获取失败");
        assertTrue(screen.isFinishing());
    }

    /**
     * Empty and whitespace-only questions are refused and nothing reaches the server. A question
     * with spaces around it is sent trimmed, and the screen closes.
     */
    @Test
    public void askQuestionNeedsTextThenSendsAndCloses() throws Exception {
        signIn("13800000083", "pass123");
        click(start(HealthInquiryActivity.class), R.id.experts_layout);
        Activity add = follow();
        click(add, R.id.commit_btn);
        waitToast("请输入您的问题");
        type(add, R.id.content_et, "  ");
        // This test uses click rather than a tap helper, so it waits out the click guard by hand
        // before pressing again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Clearing toasts makes the second wait need a new toast rather than match the first.
        ShadowToast.reset();
        click(add, R.id.commit_btn);
        waitToast("请输入您的问题");
        assertEquals(0, server.table("questions").size());

        type(add, R.id.content_et, " 饭后血压偏高怎么办？ ");
        // The counter shows 12, the length including both spaces; only the stored text is trimmed,
        // to 10 characters.
        assertEquals("12", text(add, R.id.count_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(add, R.id.commit_btn);
        waitToast("提交成功");
        assertTrue(add.isFinishing());
        assertEquals("饭后血压偏高怎么办？", server.table("questions").get(0).getAsJsonObject().get("tiwenContent").getAsString());
    }

    /**
     * Two questions are posted through the API and the first one is answered. History shows the
     * later question first as pending and the earlier one as answered, and each row opens a detail
     * screen. A detail screen started with no id toasts a missing-parameter message and closes.
     */
    @Test
    public void historyMarksPendingAndAnsweredAndDetailShowsTheAnswer() throws Exception {
        String pid = signIn("13800000084", "pass123").getPersonId();
        call("userthree/addTiwen.json", "{\"personId\":\"" + pid + "\",\"tiwenContent\":\"头晕要紧吗\"}");
        call("userthree/addTiwen.json", "{\"personId\":\"" + pid + "\",\"tiwenContent\":\"降压药何时吃\"}");
        // The assertion pins index 1 to the first question posted, so that question is the one
        // answered.
        JsonObject asked = server.table("questions").get(1).getAsJsonObject();
        assertEquals("头晕要紧吗", asked.get("tiwenContent").getAsString());
        assertTrue(server.answer(asked.get("id").getAsString(), "多休息，按时测量。"));

        click(start(HealthInquiryActivity.class), R.id.history_layout);
        Activity history = follow();
        assertTrue(history instanceof HealthInquiryHistoryActivity);
        RecyclerView rv = history.findViewById(R.id.data_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // A manual measure and a layout at 1080×1920 make the RecyclerView attach its row views,
        // so getChildAt returns them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals("降压药何时吃", ((TextView) rv.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("待回复", ((TextView) rv.getChildAt(0).findViewById(R.id.status_tv)).getText().toString());
        assertEquals("已回复", ((TextView) rv.getChildAt(1).findViewById(R.id.status_tv)).getText().toString());

        rv.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Activity detail = follow();
        // The loading layout becomes GONE once the detail fetch finishes, and the text is checked
        // only after that.
        waitUntil(() -> detail.findViewById(R.id.load_layout).getVisibility() == View.GONE);
        assertEquals("头晕要紧吗", text(detail, R.id.question_content_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.answer_layout).getVisibility());
        assertEquals("多休息，按时测量。", text(detail, R.id.answer_content_tv));

        rv.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Activity pending = follow();
        waitUntil(() -> pending.findViewById(R.id.load_layout).getVisibility() == View.GONE);
        assertEquals("降压药何时吃", text(pending, R.id.question_content_tv));
        // An unanswered question keeps the answer layout hidden.
        assertEquals(View.GONE, pending.findViewById(R.id.answer_layout).getVisibility());

        // Started with no extras at all.
        HealthInquiryDetailActivity noId = start(HealthInquiryDetailActivity.class);
        waitToast("缺少必要参数");
        assertTrue(noId.isFinishing());
    }
}
