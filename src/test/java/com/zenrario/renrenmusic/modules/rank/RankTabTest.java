/*
 * Robolectric tests for the rank tab of MainActivity, driven through an AppDriver that each test
 * starts and tearDown stops. The helpers reach a pager page's RecyclerView through the
 * RankFragment that owns the ViewPager, scroll a row into view, and count whole-list adapter
 * refreshes so a test can tell that a list was reloaded. The tests cover the today list and its
 * refresh on login and on a MusicInfoChangedEvent, yesterday's bonus states across logins, page
 * switching by tab click and by the pager with the page kept across activity recreation, and the
 * rules screen.
 */
package com.zenrario.renrenmusic.modules.rank;

import static com.zenrario.renrenmusic.modules.AppDriver.click;
import static com.zenrario.renrenmusic.modules.AppDriver.next;
import static com.zenrario.renrenmusic.modules.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.common.MusicInfoChangedEvent;
import com.zenrario.renrenmusic.common.view.SimpleAlert;
import com.zenrario.renrenmusic.modules.AppDriver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RankTabTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver, and
     * tearDown stops it afterwards.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    private static String text(View root, int id) {
        // Throws if root has no view with this id, or if that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the given page of the rank pager, once it shows its rows. */
    private static RecyclerView list(View rankTab, int page) {
        ViewPager pager = rankTab.findViewById(R.id.rankViewPager);
        // findFragment walks up from the pager view to the fragment whose view holds it, which
        // must be the RankFragment. getFragments() is indexed by pager position, as the restore
        // test checks against the pager's fragment tags.
        RankFragment rank = (RankFragment) FragmentManager.findFragment(pager);
        // requireView throws if the page has no view yet. With two pages, ViewPager's default
        // offscreen limit of one keeps both pages created, so page 1 can be read while page 0 is
        // showing.
        RecyclerView list = rank.getFragments().get(page).requireView().findViewById(R.id.rankRecyclerView);
        // Six or more adapter items and more than two laid-out children counts as loaded. The
        // tests read position 0 as the top-three header, position 1 as the user's row, and later
        // positions as ranked rows.
        waitFor("rank rows", () -> list.getAdapter().getItemCount() >= 6 && list.getChildCount() > 2);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout, so the view appears after layout runs. The view
        // is looked up again after the wait instead of being kept from the condition.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static AtomicInteger refreshes(RecyclerView list) {
        // Only whole-list onChanged calls, such as from notifyDataSetChanged, are counted;
        // item-range notifications are not. Only refreshes after registration count.
        AtomicInteger count = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count.incrementAndGet();
            }
        });
        return count;
    }

    @Test
    public void todayGuessListShowsTopThreeMyAchievementAndMyRowAndRefreshesOnUserAndMusicInfo() {
        app.start();
        View rankTab = app.tab(R.id.navigation_rank, RankFragment.class);
        RecyclerView today = list(rankTab, 0);
        RecyclerView withdraw = list(rankTab, 1);
        // Registered before login so that the refresh caused by logging in is counted.
        AtomicInteger withdrawRefreshes = refreshes(withdraw);

        View header = row(today, 0);
        assertEquals("小鹿", text(header, R.id.no1NicknameTextView));
        assertEquals("猜对歌曲：128", text(header, R.id.no1GuessMusicNumTextView));
        assertEquals("获得奖励：¥50", text(header, R.id.no1RewardTextView));
        assertEquals("阿星", text(header, R.id.no2NicknameTextView));

        // Login must refresh both lists: the withdraw list through onChanged, and the today
        // adapter by holding rank info under the new user's nickname.
        app.login();
        RankAdapter todayAdapter = (RankAdapter) today.getAdapter();
        waitFor("refresh on user info", () -> withdrawRefreshes.get() > 0 && todayAdapter.getUserRankInfo() != null
                && UserInfoManager.INSTANCE.getUserInfo().getNickName().equals(todayAdapter.getUserRankInfo().getNickName()));
        // A user with no right answers yet is shown as not ranked in both the distance text and
        // yesterday's detail.
        View mine = row(today, 1);
        assertEquals("未上榜，继续努力吧~", text(mine, R.id.rankDistanceDescTextView));
        assertEquals("未上榜，未获得现金奖励", text(mine, R.id.lastDayRankDetailTextView));

        // Five right answers, then the event the music tab posts after one.
        AppDriver.answerRight(5);
        // Snapshot, so the wait below needs a refresh caused by the event and not the earlier one
        // from login.
        int before = withdrawRefreshes.get();
        EventBus.getDefault().post(new MusicInfoChangedEvent());
        waitFor("refresh on music info", () -> text(row(today, 1), R.id.rankDistanceDescTextView).startsWith("第")
                && withdrawRefreshes.get() > before);
        // The description starts like 第N名; splitting once on 名 and dropping the first character
        // leaves N. For example, 第4名… gives "第4", then "4", then 4.
        String[] parts = text(row(today, 1), R.id.rankDistanceDescTextView).split("名", 2);
        int rank = Integer.parseInt(parts[0].substring(1));
        assertEquals(String.valueOf(rank), text(row(today, 1), R.id.rankNumTextView));
        // Rank N is expected at list position N-1; for example, rank 4 is at position 3.
        View myRow = row(today, rank - 1);
        assertEquals(UserInfoManager.INSTANCE.getUserInfo().getNickName(), text(myRow, R.id.userNameTextView));
        // The user's own ranked row gets the yellow stroke background. shadowOf on the drawable
        // reports the resource it was created from.
        assertEquals(R.drawable.shape_arc_rect_stroke_gradient_yellow_12dp,
                shadowOf(myRow.findViewById(R.id.backgroundView).getBackground()).getCreatedFromResId());
        // Position 3 is expected to hold another user's row with the white stroke, which holds
        // only while the user's rank after five answers is not 4.
        assertEquals(R.drawable.shape_arc_rect_stroke_gradient_white_12dp,
                shadowOf(row(today, 3).findViewById(R.id.backgroundView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void yesterdaysBonusHiddenClaimedAndClaimable() {
        app.start();
        RecyclerView today = list(app.tab(R.id.navigation_rank, RankFragment.class), 0);
        // This one view is held across both later logins, so the user's row at position 1 is
        // expected to be rebound in place rather than replaced.
        TextView claim = row(today, 1).findViewById(R.id.withdrawTextView);
        // Hidden before login, while still keeping its space in the layout.
        assertEquals(View.INVISIBLE, claim.getVisibility());

        // Each seeded login gives a different state for yesterday's reward: first already claimed,
        // then still claimable.
        app.login("seed-claimed", "阿星");
        waitFor("claimed", () -> "已领取".equals(claim.getText().toString()));
        assertEquals(View.VISIBLE, claim.getVisibility());
        assertEquals("第2名，获得30元", text(row(today, 1), R.id.lastDayRankDetailTextView));

        app.login("seed-claimable", "晴天小猪");
        waitFor("claimable", () -> "领取".equals(claim.getText().toString()));
        assertEquals("第3名，获得20元", text(row(today, 1), R.id.lastDayRankDetailTextView));
        // Claiming turns the text to the applied state and shows a SimpleAlert with the withdrawal
        // message.
        click(claim);
        waitFor("applied", () -> "已申请".equals(claim.getText().toString()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof SimpleAlert);
        assertEquals("提现申请已提交，1-3个工作日内到账",
                ((TextView) alert.findViewById(R.id.messageTextView)).getText().toString());
    }

    @Test
    public void withdrawListAndTabSwitchByTabsAndSwipeKeepTheirPagesAfterRestore() {
        app.start();
        View rankTab = app.tab(R.id.navigation_rank, RankFragment.class);
        ViewPager pager = rankTab.findViewById(R.id.rankViewPager);
        TextView todayTab = rankTab.findViewById(R.id.todayGuessMusicRankTextView);
        TextView withdrawTab = rankTab.findViewById(R.id.withdrawRankTextView);

        // The tab click is asserted without a wait, so it must move the pager and restyle both
        // tabs before returning.
        click(withdrawTab);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, rankTab.findViewById(R.id.withdrawRankIndicator).getVisibility());
        assertEquals(View.INVISIBLE, rankTab.findViewById(R.id.todayGuessMusicRankIndicator).getVisibility());
        assertEquals(Typeface.DEFAULT_BOLD, withdrawTab.getTypeface());

        RecyclerView withdraw = list(rankTab, 1);
        View header = row(withdraw, 0);
        assertEquals("小鹿", text(header, R.id.no1NicknameTextView));
        assertEquals("获得奖励：¥450.00", text(header, R.id.no1RewardTextView));
        // Unlike the today list, where position 1 is the user's row, the withdraw list's position
        // 1 is expected to take no height.
        assertEquals(0, row(withdraw, 1).getHeight());
        assertEquals("¥300.00", text(row(withdraw, 3), R.id.rewardTextView));

        // The end of a swipe back to the first page.
        pager.setCurrentItem(0, true);
        waitFor("today tab", () -> todayTab.getTypeface() == Typeface.DEFAULT_BOLD);
        assertEquals(View.VISIBLE, rankTab.findViewById(R.id.todayGuessMusicRankIndicator).getVisibility());
        assertEquals(View.INVISIBLE, rankTab.findViewById(R.id.withdrawRankIndicator).getVisibility());

        click(withdrawTab);
        // recreate destroys the activity and builds a new one from its saved state, with fragments
        // restored by the FragmentManager.
        MainActivity restored = app.controller.recreate().get();
        List<RankFragment> ranks = new ArrayList<>();
        for (Fragment f : restored.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFragment) {
                ranks.add((RankFragment) f);
            }
        }
        // Restoring must not add a second RankFragment next to the restored one.
        assertEquals(1, ranks.size());
        RankFragment rank = ranks.get(0);
        assertEquals(2, rank.getChildFragmentManager().getFragments().size());
        for (int i = 0; i < 2; i++) {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The
            // identity check requires RankFragment's list to hold the restored instances, not new
            // copies that the pager would never show.
            assertTrue(rank.getFragments().get(i) == rank.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.rankViewPager + ":" + i));
        }
        assertEquals(1, ((ViewPager) rank.requireView().findViewById(R.id.rankViewPager)).getCurrentItem());

        // A new view of the rank tab keeps the same two pages.
        List<Fragment> pages = new ArrayList<>(rank.getFragments());
        // detach destroys the fragment's view and attach makes a new one; commitNow runs each step
        // at once. Fragment equality is identity, so the list comparison requires the very same
        // page instances.
        restored.getSupportFragmentManager().beginTransaction().detach(rank).commitNow();
        restored.getSupportFragmentManager().beginTransaction().attach(rank).commitNow();
        assertEquals(pages, rank.getFragments());
    }

    @Test
    public void rankRulesScreen() {
        MainActivity main = app.start();
        View rankTab = app.tab(R.id.navigation_rank, RankFragment.class);
        click(rankTab.findViewById(R.id.howToPlayImageView));
        // Returns the RankRulesActivity started from main.
        RankRulesActivity rules = next(main, RankRulesActivity.class);
        // The toolbar title is looked up through the decor view.
        assertEquals("猜歌排行榜规则", text(rules.getWindow().getDecorView(), R.id.toolbarTitle));
        RecyclerView list = rules.findViewById(R.id.rankRulesRecyclerView);
        // Exactly two rule rows: the guess list and the withdraw list.
        waitFor("rules", () -> list.getChildCount() == 2);
        assertEquals("1. 每天按猜对歌曲的数量排名\n2. 前10名可获得现金奖励\n3. 奖励次日可领取",
                text(rules.getWindow().getDecorView(), R.id.rulesDescTextView));
        assertEquals("猜歌榜", text(list.getChildAt(0), R.id.rankNumTextView));
        assertEquals("按累计提现金额排名", text(list.getChildAt(1), R.id.rankReward));
        click(rules.findViewById(R.id.gotoGuessMusicTextView));
        // The go-to-guess button only finishes the rules screen.
        assertTrue(rules.isFinishing());
    }
}
