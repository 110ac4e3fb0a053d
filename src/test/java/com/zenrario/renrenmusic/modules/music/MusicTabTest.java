/*
 * Exercises the music guessing tab inside MainActivity: the question and its clip, right and wrong
 * answers with their video rewards, energy and its countdown, removing a wrong answer, the entry
 * points and both kinds of red packet. start() prepares the server and the media player shadow,
 * waits for the ad config, builds the activity, dismisses the welcome red packet and finds the
 * MusicFragment and its view. The tests then click views and wait on dialogs, toasts and text with
 * helpers defined here. Some tests move the server ahead by sending answers or energy exchanges
 * directly through MusicRequestHelper, then call refreshCurrentMusicInfo to make the tab pull the
 * new state. tearDown destroys the activity unless a test has already done so and cleared
 * controller.
 */
package com.zenrario.renrenmusic.modules.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.prinotec.cnadunion.HBAdConfigManager;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.TestServer;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.modules.me.WeixinLoginAlert;
import com.zenrario.renrenmusic.request.BaseCallback;
import com.zenrario.renrenmusic.request.MusicRequestHelper;
import com.zenrario.renrenmusic.request.ResultData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The music tab inside MainActivity, against the stand-in server and ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {

    /**
     * Null until start() runs. The test that destroys the activity itself sets it back to null so
     * tearDown skips it.
     */
    private ActivityController<MainActivity> controller;
    MainActivity main;
    MusicFragment music;
    View root;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app once the ad configuration is in, closes the welcome red packet, waits for the first song. */
    void start() {
        TestServer.start();
        // The host's part: every clip is known to the media player (long, so a looping clip never wraps).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // A call in a state that does not allow it puts the player in its error state, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The activity is built only after the ad configuration is in; the bottom ad and the
        // videos rely on it.
        waitFor("ad config", HBAdConfigManager.INSTANCE::isAdEnable);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The welcome red packet shows at launch and is dismissed, so later lookups by type find
        // only the dialogs a test opens.
        waitFor("welcome red packet", () -> showing(RedPacketAlert.class) != null);
        showing(RedPacketAlert.class).dismiss();
        // Scans every fragment and keeps the last MusicFragment. If none is found, music stays
        // null and requireView fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicFragment) {
                music = (MusicFragment) f;
            }
        }
        root = music.requireView();
        // The first song is in once its index reads "第1首" and the four answer rows are laid out.
        waitFor("first song", () -> text(R.id.musicIndexTextView).equals("第1首") && answers().getChildCount() == 4);
    }

    /**
     * Polls at most 600 times. Each round advances the main looper's clock by 50 ms and also
     * sleeps 20 ms of real time, so replies made on other threads can post to the looper. Up to 30
     * s of looper time and about 12 s of real time pass before the final assertion reports what
     * was awaited.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Walks every dialog shown so far and keeps the last one of the type that is still showing.
     * Dismissed ones are skipped, and null means none is showing.
     */
    static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(root, id);
    }

    RecyclerView answers() {
        return root.findViewById(R.id.answerRecyclerView);
    }

    /**
     * Requires a click listener to have handled the click, then runs everything the click posted
     * to the main looper.
     */
    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of the dialog of that type, once it shows. */
    static View alert(Class<? extends Dialog> type) {
        waitFor(type.getSimpleName(), () -> showing(type) != null);
        return showing(type).getWindow().getDecorView();
    }

    /**
     * Compares only the latest toast, so an earlier toast with the same text can satisfy the wait
     * unless toasts are reset first.
     */
    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * False before any remote player exists.
     */
    static boolean playing() {
        MediaPlayer player = MusicHelper.INSTANCE.getRemoteMediaPlayer();
        return player != null && player.isPlaying();
    }

    /** Sends answers for the visitor's next songs as the tab does (ids follow the server's order). */
    static void answer(int count, String... rightAnswers) {
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < count; i++) {
            String answer = i < rightAnswers.length ? rightAnswers[i] : "?";
            MusicRequestHelper.INSTANCE.commitMusicAnswer(101 + i % 6, answer, 120, 15, new BaseCallback() {
                @Override
                public void onResponseSucceed(ResultData result) {
                    done.incrementAndGet();
                }
            });
            int expected = i + 1;
            waitFor("answer " + expected, () -> done.get() == expected);
        }
    }

    @Test
    public void questionShowsClipPlaysDiscTogglesAndARefreshKeepsTheClip() {
        start();
        // The counters, progress, energy and bonus labels of a fresh visitor before any answer.
        assertEquals("0", text(R.id.musicRightNumTextView));
        assertEquals("连续猜对x0", text(R.id.continueGuessRightTextView));
        assertEquals("0/5", text(R.id.progressTextView));
        assertEquals("继续猜对5首歌曲，即可领取红包~", text(R.id.musicPlayTextView));
        assertEquals(" 30 ", text(R.id.energyCountTextView));
        assertEquals("已满", text(R.id.energyDescTextView));
        assertEquals("￥100.00", text(R.id.shareBonusTextView));
        assertEquals("0.0%", text(R.id.shareBonusProgressTextView));
        String[] names = {"夏日微风", "远方的灯", "城市夜色", "雨后的街"};
        for (int i = 0; i < 4; i++) {
            View row = answers().getChildAt(i);
            assertEquals(names[i], text(row, R.id.musicNameTextView));
            // The hand hint shows only on the first answer row.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.handImageView).getVisibility());
        }
        // The first song's clip is 101.
        assertTrue(MusicHelper.INSTANCE.getRemoteMusicUrl().endsWith("/music/101.mp3"));
        waitFor("clip playing", MusicTabTest::playing);

        // The host caps a looping animation at two passes and plays its frames whenever the
        // looper idles, so the disc comes to rest on its own and is tapped without idling.
        LottieAnimationView disc = root.findViewById(R.id.musicPlayAnimationView);
        waitFor("disc at rest", () -> !disc.isAnimating());
        // Taps alternate: the first resumes both the disc animation and playback, the second stops
        // both, the third resumes them again.
        assertTrue(disc.performClick());
        assertTrue(disc.isAnimating() && playing());
        assertTrue(disc.performClick());
        assertFalse(disc.isAnimating() || playing());
        assertTrue(disc.performClick());
        assertTrue(disc.isAnimating() && playing());

        // A refresh with the same clip keeps the player and the clip going.
        MediaPlayer player = MusicHelper.INSTANCE.getRemoteMediaPlayer();
        ((TextView) root.findViewById(R.id.musicIndexTextView)).setText("");
        music.refreshCurrentMusicInfo();
        waitFor("refresh", () -> text(R.id.musicIndexTextView).equals("第1首"));
        // The same player instance must survive the refresh, not only the playback state.
        assertSame(player, MusicHelper.INSTANCE.getRemoteMediaPlayer());
        assertTrue(playing());
    }

    @Test
    public void rightAnswerDoublesByVideoAndWrongAnswerRevivesByVideo() {
        start();
        // The first row is the right answer for song one, which gives 20 coins at once.
        click(answers().getChildAt(0).findViewById(R.id.musicNameTextView));
        View right = alert(GuessMusicRightAlert.class);
        assertEquals("+20", text(right, R.id.getRewardTextView));
        assertEquals(20, UserInfoManager.INSTANCE.getUserInfo().getTotalCoins());
        click(right.findViewById(R.id.confirmLayout));
        assertEquals("看视频奖励翻倍中~", ShadowToast.getTextOfLatestToast());
        View doubled = alert(CustomAlert.class);
        assertEquals("翻倍成功啦！获得金币", text(doubled, R.id.getRewardDescTextView));
        click(doubled.findViewById(R.id.confirmLayout));
        // Doubling by video brings the coins from 20 to 40.
        assertEquals("40", text(R.id.coinsTextView));
        waitFor("second song", () -> text(R.id.musicIndexTextView).equals("第2首") && text(R.id.musicRightNumTextView).equals("1"));

        // On song two the first row is a wrong answer.
        click(answers().getChildAt(0).findViewById(R.id.musicNameTextView));
        View wrong = alert(CustomAlert.class);
        assertEquals("+0", text(wrong, R.id.getRewardTextView));
        assertEquals("继续猜对4歌曲，可以领红包", text(wrong, R.id.getRewardDescTextView));
        assertEquals("看视频复活", text(wrong, R.id.confirmTextView));
        click(wrong.findViewById(R.id.confirmLayout));
        // Reviving by video keeps the same song: the index stays at 2 and the clip stays 102.
        waitForToast("复活成功，继续猜歌吧~");
        waitFor("same song again", () -> text(R.id.musicIndexTextView).equals("第2首")
                && MusicHelper.INSTANCE.getRemoteMusicUrl().endsWith("/music/102.mp3"));
    }

    @Test
    public void emptyEnergyOffersAVideoThatExchangesEnergyAndTheCountdownRefreshes() {
        start();
        // Thirty answers empty the energy. The refresh then pulls the zero count and starts the
        // countdown.
        answer(30);
        music.refreshCurrentMusicInfo();
        waitFor("no energy", () -> text(R.id.energyCountTextView).equals(" 0 "));
        // The countdown reads 1:50 to 1:59 shortly after it starts.
        waitFor("countdown", () -> text(R.id.energyDescTextView).matches("1:5\\d"));
        click(answers().getChildAt(0).findViewById(R.id.musicNameTextView));
        View energy = alert(EnergyNotEnoughAlert.class);
        assertEquals("10点猜歌能量", text(energy, R.id.getEnergyTextView));
        click(energy.findViewById(R.id.confirmLayout));
        // The video grants ten energy.
        waitFor("energy exchanged", () -> text(R.id.energyCountTextView).equals(" 10 "));

        // The end of the countdown fetches the song again (the stand-in's clock has not moved on).
        ((TextView) root.findViewById(R.id.musicIndexTextView)).setText("");
        // Idles 121 seconds of looper time, past the countdown that started below two minutes, so
        // its end fires the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // Thirty answers sent, so the refreshed question is number 31.
        waitFor("refresh after countdown", () -> text(R.id.musicIndexTextView).equals("第31首"));

        // Energy full again while a countdown runs: the label stays full.
        for (int i = 0; i < 2; i++) {
            AtomicInteger done = new AtomicInteger();
            MusicRequestHelper.INSTANCE.exchangeEnergy(new BaseCallback() {
                @Override
                public void onResponseSucceed(ResultData result) {
                    done.incrementAndGet();
                }
            });
            waitFor("exchange", () -> done.get() == 1);
        }
        music.refreshCurrentMusicInfo();
        waitFor("energy full", () -> text(R.id.energyDescTextView).equals("已满"));
        // Three more seconds of idling must not replace the full label with a countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("已满", text(R.id.energyDescTextView));
    }

    @Test
    public void anAnswerWithoutBonusProgressOrAfterTheScreenIsGoneIsTakenQuietly() throws Exception {
        start();
        // Fetches the raw music info the same way the tab does, to feed the callback a reply that
        // has been changed by hand.
        AtomicReference<ResultData> reply = new AtomicReference<>();
        MusicRequestHelper.INSTANCE.getCurrentMusicInfo(new BaseCallback() {
            @Override
            public void onResponseSucceed(ResultData result) {
                reply.set(result);
            }
        });
        waitFor("music info", () -> reply.get() != null);
        ((JSONObject) reply.get().getData()).remove("divideProgress");
        new RefreshCurrentMusicInfoCallback(music).onResponseSucceed(reply.get());
        assertEquals("%", text(R.id.shareBonusProgressTextView));
        assertEquals(0, ((ProgressBar) root.findViewById(R.id.shareBonusProgressBar)).getProgress());

        // Destroys the activity and clears controller so tearDown does not destroy it again. The
        // callback run after that must return without throwing.
        controller.pause().stop().destroy();
        controller = null;
        new RefreshCurrentMusicInfoCallback(music).onResponseSucceed(reply.get());
    }

    @Test
    public void removeOneWrongAnswerAfterTheInterstitialOncePerSong() {
        start();
        removeOneWrongAnswer(0);
        // A second removal on the same song only toasts.
        click(root.findViewById(R.id.removeWrongAnswerLayout));
        assertEquals("每次只能去掉一个答案哦~", ShadowToast.getTextOfLatestToast());

        // On a later song too, only a wrong answer is struck: "旧时光" is the third song's right one.
        answer(2);
        music.refreshCurrentMusicInfo();
        waitFor("third song", () -> text(R.id.musicIndexTextView).equals("第3首"));
        assertEquals(View.INVISIBLE, answers().getChildAt(2).findViewById(R.id.handImageView).getVisibility());
        removeOneWrongAnswer(2);
    }

    /**
     * Requires that the given row is the right answer, resets toasts so a stale success toast
     * cannot end the wait, then requires exactly one struck row, and that row is not the right
     * one.
     */
    private void removeOneWrongAnswer(int right) {
        assertTrue(music.getMusicDataList().get(right).isRightAnswer());
        ShadowToast.reset();
        click(root.findViewById(R.id.removeWrongAnswerLayout));
        waitForToast("去掉错误答案成功喽，继续猜歌吧~");
        int removed = 0;
        for (int i = 0; i < 4; i++) {
            if (answers().getChildAt(i).findViewById(R.id.removeLineView).getVisibility() == View.VISIBLE) {
                removed++;
                assertTrue(i != right);
            }
        }
        assertEquals(1, removed);
    }

    @Test
    public void entriesContinueRightHowToPlayLoginAndMeTabAndBottomAd() {
        start();
        // The bottom ad counts as shown once its container is visible and holds at least one child
        // view.
        waitFor("bottom ad", () -> root.findViewById(R.id.container).getVisibility() == View.VISIBLE
                && ((ViewGroup) root.findViewById(R.id.adContainer)).getChildCount() > 0);

        click(root.findViewById(R.id.continueGuessRightTextView));
        View info = alert(ContinueGuessRightMusicAlert.class);
        // The continue-right info alert shows 10% and closes on confirm.
        assertEquals("10%", text(info, R.id.addPercentTextView));
        click(info.findViewById(R.id.confirmLayout));
        assertNull(showing(ContinueGuessRightMusicAlert.class));

        // Sharing and the bonus animation both ask a visitor to log in.
        click(root.findViewById(R.id.shareToFriendLayout));
        assertNotNull(showing(WeixinLoginAlert.class));
        showing(WeixinLoginAlert.class).dismiss();
        click(root.findViewById(R.id.bonusAnimationView));
        assertNotNull(showing(WeixinLoginAlert.class));

        click(root.findViewById(R.id.howToPlayLayout));
        // Builds HowToPlayActivity from the intent main started, since Robolectric does not launch
        // it.
        HowToPlayActivity howTo = Robolectric.buildActivity(HowToPlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("怎么玩", ((TextView) howTo.findViewById(R.id.toolbarTitle)).getText().toString());
        click(howTo.findViewById(R.id.gotoGuessMusicTextView));
        assertTrue(howTo.isFinishing());

        ViewPager pager = main.findViewById(R.id.viewPager);
        // Tapping the coins or the cash both jump the pager to the Me page, index 3. The pager is
        // set back to 0 in between, so the second tap is checked on its own.
        click(root.findViewById(R.id.coinsTextView));
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(0);
        click(root.findViewById(R.id.moneyTextView));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void musicRedPacketLockedToastsThenClaimsByVideo() {
        start();
        click(root.findViewById(R.id.musicRedPackage));
        // Before five right answers, the red packet only toasts how many are still needed.
        assertEquals("还需要猜对5首歌，才能领取红包哦~", ShadowToast.getTextOfLatestToast());

        // Five right answers are sent, then the refresh brings the claimable state.
        answer(5, "夏日微风", "海边来信", "旧时光", "月亮船", "一起奔跑");
        music.refreshCurrentMusicInfo();
        waitFor("claimable", () -> text(R.id.musicPlayTextView).equals("恭喜您~可以领取红包啦~"));
        assertEquals("5/5", text(R.id.progressTextView));
        click(root.findViewById(R.id.musicRedPackage));
        assertEquals("看视频领取红包中..", ShadowToast.getTextOfLatestToast());
        View alert = alert(CustomAlert.class);
        assertEquals("恭喜中奖啦！获得现金", text(alert, R.id.getRewardDescTextView));
        assertEquals("+0.20元", text(alert, R.id.getRewardTextView));
        assertEquals("看视频获2倍奖励", text(alert, R.id.confirmTextView));
        // The 0.20 claimed is credited to the cash shown on the tab.
        assertEquals("0.20元", text(R.id.moneyTextView));
        // After the claim the packet locks again for the next five songs.
        waitFor("locked again", () -> text(R.id.musicPlayTextView).equals("继续猜对5首歌曲，即可领取红包~"));
    }

    @Test
    public void topTenRedPacketsClaimTheReadyOneAndTheNextCountsDownThenRefreshes() throws Exception {
        start();
        click(root.findViewById(R.id.topRedPackageClickView));
        // popupWindow is private, so it is read by reflection.
        Field field = MusicFragment.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(music);
        assertTrue(popup.isShowing());
        RecyclerView grid = popup.getContentView().findViewById(R.id.redPackageRecyclerView);
        // At least five cells are laid out while the adapter holds all ten.
        waitFor("red packets", () -> grid.getChildCount() >= 5);
        assertEquals(10, grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            assertNotNull(((android.widget.ImageView) cell.findViewById(R.id.redPackageImageView)).getDrawable());
            // Only the first cell is ready, with its countdown bar hidden; every other laid-out
            // cell is counting down.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, cell.findViewById(R.id.countDownProgressBar).getVisibility());
        }

        click(grid.getChildAt(0).findViewById(R.id.redPackageImageView));
        assertEquals("+0.10元", text(alert(CustomAlert.class), R.id.getRewardTextView));
        // Claiming removes that packet, leaving nine. The new first cell counts down from under
        // two minutes, shown as 00:ss or 01:ss.
        waitFor("the claimed one left out, the next counting down", () -> grid.getAdapter().getItemCount() == 9
                && text(grid.getChildAt(0), R.id.countDownTimeTextView).matches("0[01]:\\d\\d")
                && grid.getChildAt(0).findViewById(R.id.countDownProgressBar).getVisibility() == View.VISIBLE);
        // A packet still counting down only toasts.
        click(grid.getChildAt(0).findViewById(R.id.redPackageImageView));
        assertEquals("倒计时结束后，即可领取红包哦~", ShadowToast.getTextOfLatestToast());

        AtomicInteger refreshes = new AtomicInteger();
        // The observer counts adapter refreshes and is registered before the clock is advanced.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes.incrementAndGet();
            }
        });
        // Sixty-one seconds of looper time end a countdown shown under 01:59 only if it started at
        // or below 01:01; the waitFor then gives more time for the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("refresh at the end of the countdown", () -> refreshes.get() > 0);
    }
}
