/*
 * Drives MainActivity's task tab under Robolectric through AppDriver, a local TestServer and ad
 * SDK classes that answer at once, then checks the rows, reward alerts, toasts, analytics logs and
 * coin totals. Each test first calls start, which resets the app and opens the task tab, and
 * tearDown stops it again. List loads, ads and dialogs all arrive through posts to the main
 * looper, so the row and alert helpers wait with waitFor instead of reading views at once. Coin
 * totals are read from UserInfoManager and add up across the claims within one test.
 */
package com.zenrario.renrenmusic.modules.task;

import static com.zenrario.renrenmusic.modules.AppDriver.click;
import static com.zenrario.renrenmusic.modules.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prinotec.cnadunion.HBAdConfigManager;
import com.zenrario.renrenmusic.Constants;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.TestServer;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.common.MusicInfoChangedEvent;
import com.zenrario.renrenmusic.modules.AppDriver;
import com.zenrario.renrenmusic.modules.music.CustomAlert;
import com.zenrario.renrenmusic.modules.music.CustomAlertType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The task tab (GuessMusicTaskFragment inside MainActivity) against the stand-in server and ads. */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {

    /**
     * Holds the running activity controller; start and tearDown both stop it, so no activity
     * outlives a test.
     */
    private final AppDriver app = new AppDriver();
    private MainActivity main;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Starts the app on the task tab once the ad configuration is in, or after it failed (ads off). */
    private void start(boolean adsOn) {
        app.stop(); // a new visitor
        TestServer.start();
        // Both paths wait for the first config download, so in the ads-on path isAdEnable is
        // already true when the activity is built.
        waitFor("ad config", HBAdConfigManager.INSTANCE::isAdEnable);
        if (adsOn) {
            main = app.start();
        } else {
            // A configuration that cannot be downloaded leaves every placement off.
            System.setProperty(TestServer.AD_CONFIG_URL, TestServer.start() + "/api/noAdConfig");
            HBAdConfigManager.INSTANCE.downloadConfig(RuntimeEnvironment.getApplication());
            // Puts the normal config URL back so that later starts in the same run load ads again.
            System.setProperty(TestServer.AD_CONFIG_URL, TestServer.start() + "/api/adConfig");
            // ShadowMediaPlayer needs media info for each data source it is given, so every source
            // here reports a 600_000 ms length and no prepare delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
            // Stored in app.controller so that app.stop in tearDown still finds and closes this
            // activity.
            main = (app.controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        }
        // Opening the task tab puts the pager on item 2, which guessMusicTaskClaimsAfterAnswers
        // checks.
        click(main.findViewById(R.id.navigation_task));
    }

    /**
     * Waits until the adapter holds exactly size items and the position has a bound holder. For
     * example, row(breakthroughRecyclerView, 5, 6) waits for all six checkpoints, and a wrong size
     * makes the wait fail.
     */
    private View row(int recyclerId, int position, int size) {
        RecyclerView list = main.findViewById(recyclerId);
        waitFor("rows of " + main.getResources().getResourceEntryName(recyclerId), () ->
                list.getAdapter().getItemCount() == size && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The breakthrough list always has six checkpoints in these tests.
     */
    private String stage(int position) {
        return text(row(R.id.breakthroughRecyclerView, position, 6), R.id.signDescTextView);
    }

    private static String reward(Dialog alert) {
        return ((TextView) alert.findViewById(R.id.getRewardTextView)).getText().toString();
    }

    /** Waits for a new reward alert of the type and returns it. */
    private static Dialog alert(Dialog before, CustomAlertType type) {
        // Passing the previously shown dialog makes the wait skip that one, and null accepts the
        // first alert of the type.
        waitFor(type + " alert", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof CustomAlert
                && ((CustomAlert) ShadowDialog.getLatestDialog()).getType() == type);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean logged(String event) {
        // Compares whole messages under the HBAnalytics tag, such as "ad/" plus the placement plus
        // "/closed".
        return ShadowLog.getLogsForTag("HBAnalytics").stream().anyMatch(l -> l.msg.equals(event));
    }

    @Test
    public void breakthroughClaimsByAdTypeAndVideoDoublesReward() {
        start(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.breakthroughLayout).getVisibility());
        // Row 0 is the current checkpoint and row 5 is the boss fight.
        assertEquals("当前关卡", stage(0));
        assertEquals("BOSS战", stage(5));

        // The first checkpoint asks for an interstitial, then pays; the alert's video doubles it.
        click(row(R.id.breakthroughRecyclerView, 0, 6));
        Dialog first = alert(null, CustomAlertType.BREAKTHROUGH);
        // The interstitial has closed by the time the reward alert is up.
        assertTrue(logged("ad/" + Constants.INSTANCE.getAdPlacementInterstitial() + "/closed"));
        assertEquals("+50", reward(first));
        // The +50 claim has already been credited before the alert's confirm button is pressed.
        assertEquals(50, UserInfoManager.INSTANCE.getUserInfo().getTotalCoins());
        click(first.findViewById(R.id.confirmLayout));
        Dialog doubled = alert(first, CustomAlertType.DOUBLE_REWARD);
        assertEquals("+50", reward(doubled));
        assertEquals("领取奖励，继续闯关~", text(doubled.getWindow().getDecorView(), R.id.confirmTextView));
        // The doubling video adds another 50: 50 + 50 = 100.
        assertEquals(100, UserInfoManager.INSTANCE.getUserInfo().getTotalCoins());
        doubled.dismiss();

        // The list reloads: the second checkpoint is current and asks for a reward video.
        waitFor("second checkpoint", () -> "当前关卡".equals(stage(1)));
        assertEquals("已过关", stage(0));
        click(row(R.id.breakthroughRecyclerView, 1, 6));
        assertEquals("看视频闯关中..", ShadowToast.getTextOfLatestToast());
        Dialog second = alert(doubled, CustomAlertType.BREAKTHROUGH);
        // reward_verify is logged because the video plays to its end rather than being tapped
        // closed.
        assertTrue(logged("ad/" + Constants.INSTANCE.getAdPlacementRewardVideo() + "/reward_verify"));
        assertEquals("+100", reward(second));
        second.dismiss();

        // Passed and locked checkpoints claim nothing.
        waitFor("third checkpoint", () -> "当前关卡".equals(stage(2)));
        click(row(R.id.breakthroughRecyclerView, 0, 6));
        click(row(R.id.breakthroughRecyclerView, 4, 6));
        // Gives any claim that the two clicks could post half a second to show a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(second, ShadowDialog.getLatestDialog());
        // 100 from the first checkpoint plus 100 from the second; the two clicks added nothing.
        assertEquals(200, UserInfoManager.INSTANCE.getUserInfo().getTotalCoins());
    }

    @Test
    public void adsOffHideBreakthroughAndWatchVideoTask() {
        start(false);
        // The failed download leaves ads off.
        assertFalse(HBAdConfigManager.INSTANCE.isAdEnable());
        assertEquals(View.GONE, main.findViewById(R.id.breakthroughLayout).getVisibility());
        // With ads off the daily list has two rows, where with ads on it has three, so the
        // watch-video task is gone.
        assertEquals("每日猜对10首歌", text(row(R.id.dailyTaskRecyclerView, 0, 2), R.id.taskNameTextView));
        assertEquals("领取3个首页红包", text(row(R.id.dailyTaskRecyclerView, 1, 2), R.id.taskNameTextView));
    }

    @Test
    public void guessMusicTaskClaimsAfterAnswers() {
        start(true);
        app.login();
        AppDriver.answerRight(5);
        // The music tab posts this after each answer; the task lists reload on it.
        EventBus.getDefault().post(new MusicInfoChangedEvent());
        // The guess-music list has five tasks; the first needs five right answers, shown as 5/5.
        waitFor("task claimable", () -> "领取奖励".equals(text(row(R.id.guessMusicTaskRecyclerView, 0, 5), R.id.taskActionTextView)));
        assertEquals("5/5", text(row(R.id.guessMusicTaskRecyclerView, 0, 5), R.id.taskProgressTextView));

        click(row(R.id.guessMusicTaskRecyclerView, 0, 5).findViewById(R.id.taskActionTextView));
        Dialog alert = alert(null, CustomAlertType.GUESS_MUSIC_TASK);
        assertEquals("+200", reward(alert));
        waitFor("task claimed", () -> "已领取".equals(text(row(R.id.guessMusicTaskRecyclerView, 0, 5), R.id.taskActionTextView)));

        // A task still to do leads to the music tab.
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        click(row(R.id.guessMusicTaskRecyclerView, 1, 5).findViewById(R.id.taskActionTextView));
        // Item 0 of the pager is the music tab.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void signInClaimsAndLastDayIsFullAttendanceGift() {
        start(true);
        // Seven sign-in days, so the last is at index 6.
        View last = row(R.id.signInRecyclerView, 6, 7);
        assertEquals(View.VISIBLE, last.findViewById(R.id.bubble).getVisibility());
        assertEquals("全勤奖", text(last, R.id.bubble));
        assertEquals("第2天领取", text(row(R.id.signInRecyclerView, 1, 7), R.id.descTextView));

        // Day 2 is clicked first, but it pays nothing; only the day 1 click brings up the alert.
        click(row(R.id.signInRecyclerView, 1, 7));
        click(row(R.id.signInRecyclerView, 0, 7));
        Dialog alert = alert(null, CustomAlertType.SIGN_IN);
        assertEquals("+100", reward(alert));
        waitFor("signed", () -> "已领取".equals(text(row(R.id.signInRecyclerView, 0, 7), R.id.descTextView)));
        // Exactly 100 shows that the day 2 click added no coins.
        assertEquals(100, UserInfoManager.INSTANCE.getUserInfo().getTotalCoins());
    }

    @Test
    public void dailyWatchVideoTaskClaimsThenCountsDownAndReloads() {
        start(true);
        // With ads on, the watch-video task is row 1 of three.
        View video = row(R.id.dailyTaskRecyclerView, 1, 3);
        assertEquals("观看完整视频", text(video, R.id.taskNameTextView));
        assertEquals("去完成", text(video, R.id.taskActionTextView));

        click(video.findViewById(R.id.taskActionTextView));
        assertEquals("看视频领取奖励中..", ShadowToast.getTextOfLatestToast());
        Dialog alert = alert(null, CustomAlertType.DAILY_TASK);
        assertEquals("+50", reward(alert));
        alert.dismiss();
        // The action text turns into an m:ss countdown with 0 or 1 minutes.
        waitFor("countdown", () -> text(row(R.id.dailyTaskRecyclerView, 1, 3), R.id.taskActionTextView).matches("[01]:\\d\\d"));
        assertEquals("1/5", text(row(R.id.dailyTaskRecyclerView, 1, 3), R.id.taskProgressTextView));

        // When the countdown ends the list is fetched again; the server still has time left, so a
        // new countdown starts from the server's value.
        for (int i = 0; i < 61; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The new countdown reads between 0:50 and 1:00.
        waitFor("reload", () -> text(row(R.id.dailyTaskRecyclerView, 1, 3), R.id.taskActionTextView).matches("0:5\\d|1:00"));
    }
}
