/*
 * Robolectric tests of the share-bonus screen and its rules page, reached from MainActivity's
 * bonus animation as a freshly logged-in new visitor. open() restarts the app, starts TestServer,
 * and waits for HBAdConfigManager to report ads enabled before starting MainActivity. It then logs
 * in and waits for the bonus figures to load.
 */
package com.zenrario.renrenmusic.modules.sharebonus;

import static com.zenrario.renrenmusic.modules.AppDriver.click;
import static com.zenrario.renrenmusic.modules.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinotec.cnadunion.HBAdConfigManager;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.TestServer;
import com.zenrario.renrenmusic.modules.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share-bonus screen and its rules, opened from the music tab's bonus entry. */
@RunWith(RobolectricTestRunner.class)
public class ShareBonusTest {

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ShareBonusActivity open() {
        app.stop(); // a new visitor
        TestServer.start();
        // Waited for before app.start, so the app starts with the ad config already enabled.
        waitFor("ad config", HBAdConfigManager.INSTANCE::isAdEnable);
        MainActivity main = app.start();
        app.login();
        click(main.findViewById(R.id.bonusAnimationView));
        ShareBonusActivity screen = AppDriver.next(main, ShareBonusActivity.class);
        // The screen counts as loaded once the share money text is non-empty.
        waitFor("bonus info", () -> text(screen, R.id.shareMoneyTextView).length() > 0);
        return screen;
    }

    @Test
    public void watchingVideoRaisesProgressAndStartsCountdown() {
        ShareBonusActivity screen = open();
        assertEquals("100.00", text(screen, R.id.shareMoneyTextView));
        assertEquals("已解锁0.0%, 达到100%后即可分红", text(screen, R.id.shareBonusProgressTextView));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.shareUserRecyclerView)).getAdapter().getItemCount());
        assertEquals("0/5", text(screen, R.id.taskProgressTextView));
        assertEquals("看视频", text(screen, R.id.unluckAction2));

        click(screen.findViewById(R.id.unluckAction2));
        // One video moves the task from 0/5 to 1/5. The bar reads 20, one fifth of 100, and the
        // overall unlock goes from 0.0% to 2.0%.
        waitFor("progress raised", () -> "1/5".equals(text(screen, R.id.taskProgressTextView)));
        assertEquals("已解锁2.0%, 达到100%后即可分红", text(screen, R.id.shareBonusProgressTextView));
        assertEquals("今日获取进度2.0%", text(screen, R.id.todayGetProgressTextView));
        assertEquals(20, ((ProgressBar) screen.findViewById(R.id.taskProgressBar)).getProgress());
        // After a video the button shows a countdown such as "1:59": a 0 or 1, a colon, then two
        // digits.
        waitFor("countdown", () -> text(screen, R.id.unluckAction2).matches("[01]:\\d\\d"));

        // A click while the countdown runs only shows a toast; the toast is read at once, without
        // a wait.
        click(screen.findViewById(R.id.unluckAction2));
        assertEquals("倒计时进行中，过会再来吧~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knowMoreShowsTheRules() {
        ShareBonusActivity screen = open();
        click(screen.findViewById(R.id.knowMoreTextView));
        ShareBonusKnowMoreActivity rules = AppDriver.next(screen, ShareBonusKnowMoreActivity.class);
        assertEquals("歌王分红介绍", text(rules, R.id.toolbarTitle));
        // The title is set at once, while the rule texts arrive later, so they are waited for.
        waitFor("rules", () -> text(rules, R.id.title1TextView).length() > 0);
        assertEquals("什么是分红？", text(rules, R.id.title1TextView));
        assertEquals("猜对歌曲、观看视频都能提高进度\n进度满100%即可参与当天分红", text(rules, R.id.desc2TextView));
    }
}
