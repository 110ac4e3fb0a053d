/*
 * Drives the Me tab of MainActivity through AppDriver under Robolectric, covering the header, the
 * withdraw grid and records, the rotating notices, the sign-in card and the coins-to-cash
 * exchange. Each test calls app.start(), takes the tab's root view from app.tab, then clicks views
 * and asserts on view text, dialogs and toasts. Server replies arrive asynchronously, so a test
 * polls with waitFor until the tab has redrawn before it asserts. Login and balances are held in
 * UserInfoManager.INSTANCE, and toasts and dialogs are read from the Robolectric shadows, so the
 * steps in a test depend on their order: a test logs in before it withdraws, signs in or
 * exchanges.
 */
package com.zenrario.renrenmusic.modules.me;

import static com.zenrario.renrenmusic.modules.AppDriver.click;
import static com.zenrario.renrenmusic.modules.AppDriver.next;
import static com.zenrario.renrenmusic.modules.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zenrario.renrenmusic.Constants;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.UserInfo;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.common.UserInfoChangedEvent;
import com.zenrario.renrenmusic.common.view.SimpleAlert;
import com.zenrario.renrenmusic.modules.AppDriver;
import com.zenrario.renrenmusic.request.BaseCallback;
import com.zenrario.renrenmusic.request.ResultData;
import com.zenrario.renrenmusic.request.TaskRequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own driver, and
     * tearDown stops it.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Casts whatever the id finds to TextView. A missing id or a view of another kind fails the
     * test with an exception, not with a failed assertion.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Dialog overload of the same lookup, used for alert windows; SettingsTest reuses the View
     * overload for activity windows.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the most recently shown dialog and requires it to be the WeChat login alert. It then
     * dismisses the alert so that it no longer covers the tab in the steps that follow.
     */
    private static void assertLoginAsked() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeixinLoginAlert);
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void headerAsVisitorWeChatLoginAndRefreshByEvents() {
        app.start();
        View me = app.tab(R.id.navigation_me, MeFragment.class);
        // The exchange-rate line serves as the sign that the first load has been bound; the
        // remaining visitor texts are then read at once.
        waitFor("visitor header", () -> text(me, R.id.coinsExchangeTextView).equals("10000金币=1元"));
        assertEquals("点击登录", text(me, R.id.userNameTextView));
        assertEquals("轻松猜歌 快乐赚钱", text(me, R.id.inviteCodeTextView));
        assertEquals(View.GONE, me.findViewById(R.id.settingImageView).getVisibility());
        assertEquals("金币怎么用？", text(me, R.id.title1TextView));
        assertEquals("现金满0.3元即可提现\n提现1-3个工作日内到账", text(me, R.id.desc2TextView));

        // The alert hands over to WeChat, which is not installed here.
        click(me.findViewById(R.id.userClickView));
        // The click idles the looper, so the login alert is already the latest dialog here.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof WeixinLoginAlert);
        click(alert.findViewById(R.id.loginTextView));
        assertFalse(alert.isShowing());
        // showedToast matches any toast since the last reset, while the next line reads only the
        // latest one. Together they require the "logging in" toast first and the not-installed
        // toast after it.
        assertTrue(ShadowToast.showedToast("正在登录，请稍后"));
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat's answers: refused, then a code the server does not accept, then a good one.
        assertTrue(AppDriver.deliverAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        // Clears the toast record so that the wait on the next refusal cannot be satisfied by the
        // failure toast that was just shown.
        ShadowToast.reset();
        // An empty code reaches the server, which rejects it. That failure arrives asynchronously,
        // hence the waitFor below.
        AppDriver.deliverAuth(BaseResp.ErrCode.ERR_OK, "");
        waitFor("refused code", () -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        app.login();
        assertEquals("微信登录成功~", ShadowToast.getTextOfLatestToast());

        UserInfo user = UserInfoManager.INSTANCE.getUserInfo();
        // The user is captured once after login, and the header name is awaited because the tab
        // rebinds after the login reply.
        waitFor("logged-in header", () -> text(me, R.id.userNameTextView).equals(user.getNickName()));
        assertEquals("ID：" + user.getInvitationCode(), text(me, R.id.inviteCodeTextView));
        assertEquals(View.VISIBLE, me.findViewById(R.id.settingImageView).getVisibility());

        // The assertions read the views right after these setters without any waitFor, so the tab
        // must redraw synchronously when the totals change.
        user.setTotalCoins(321);
        user.setTotalCash("1.23");
        assertEquals("321", text(me, R.id.coinsTextView));
        assertEquals("1.23", text(me, R.id.moneyTextView));
    }

    @Test
    public void withdrawGridWithdrawAndRecords() {
        MainActivity main = app.start();
        View me = app.tab(R.id.navigation_me, MeFragment.class);
        RecyclerView grid = me.findViewById(R.id.withdrawRecyclerView);
        // The grid is ready once six option cells are laid out.
        waitFor("grid", () -> grid.getChildCount() == 6);
        click(me.findViewById(R.id.withdrawTextView));
        // Withdrawing as a visitor only asks for login.
        assertLoginAsked();

        app.login();
        click(me.findViewById(R.id.withdrawRecordTextView));
        // next(main, …) picks up the activity that main started last, here the record list opened
        // while it is still empty.
        WithdrawRecordActivity empty = next(main, WithdrawRecordActivity.class);
        assertEquals("提现记录", text(empty.getWindow().getDecorView(), R.id.toolbarTitle));
        // A visible descLayout is the empty-list state. The second records screen near the end
        // expects it GONE once a row exists.
        waitFor("no records", () -> empty.findViewById(R.id.descLayout).getVisibility() == View.VISIBLE);

        // The welcome red packet gives the 0.30 to withdraw.
        AtomicBoolean paid = new AtomicBoolean();
        // The red packet is fetched directly to give the balance the 0.30 that the first cell
        // withdraws. paid turns true only on result code 0, so a failing reply times out the wait.
        TaskRequestHelper.INSTANCE.fetchEnterRedPackage(new BaseCallback() {
            @Override
            public void onResponseSucceed(ResultData result) {
                paid.set(result.getCode() == 0);
            }
        });
        waitFor("red packet", paid::get);

        View first = grid.getChildAt(0), third = grid.getChildAt(2);
        assertEquals("0.3元", text(first, R.id.cashTextView));
        assertEquals(View.VISIBLE, first.findViewById(R.id.labelTextView).getVisibility());
        // Only the first cell carries the label.
        assertEquals(View.INVISIBLE, third.findViewById(R.id.labelTextView).getVisibility());
        click(third);
        // Selection is read back from the indicator after the click has been processed.
        waitFor("third selected", () -> grid.getChildAt(2).findViewById(R.id.selectedIndicator).getVisibility() == View.VISIBLE);
        // While the third cell is selected the first cell's amount turns black; selecting it again
        // turns it white, so white marks the selected cell.
        assertEquals(Color.BLACK, ((TextView) grid.getChildAt(0).findViewById(R.id.cashTextView)).getCurrentTextColor());
        click(grid.getChildAt(0));
        assertEquals(Color.WHITE, ((TextView) grid.getChildAt(0).findViewById(R.id.cashTextView)).getCurrentTextColor());

        // Withdraws with the first cell (0.3) selected and the 0.30 balance from the red packet.
        click(me.findViewById(R.id.withdrawTextView));
        waitFor("server message", () -> ShadowDialog.getLatestDialog() instanceof SimpleAlert);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提现申请已提交，1-3个工作日内到账", text(alert, R.id.messageTextView));
        // The whole 0.30 leaves the balance, which is shown with two decimals.
        assertEquals("0.00", text(me, R.id.moneyTextView));
        ViewPager tabs = main.findViewById(R.id.viewPager);
        // The Me tab is page 3 of the pager. Confirming the success alert switches to page 0.
        assertEquals(3, tabs.getCurrentItem());
        click(alert.findViewById(R.id.confirmTextView));
        assertEquals(0, tabs.getCurrentItem());

        // The confirm moved the pager away, so the tab is selected again before its record button
        // is used.
        app.tab(R.id.navigation_me, MeFragment.class);
        click(me.findViewById(R.id.withdrawRecordTextView));
        WithdrawRecordActivity records = next(main, WithdrawRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Exactly one record row is expected, the withdrawal just made.
        waitFor("a record", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("微信提现", text(row, R.id.withdrawTitleTextView));
        // The row shows the amount signed with two decimals, while the grid cell showed "0.3元".
        assertEquals("+0.30", text(row, R.id.withdrawMoneyTextView));
        assertEquals("审核中", text(row, R.id.withdrawDescTextView));
        assertEquals(View.GONE, records.findViewById(R.id.descLayout).getVisibility());
    }

    /**
     * The notice the switcher shows. Robolectric's ViewAnimator shadow keeps its own displayed
     * index apart from the one ViewSwitcher picks the next view by, so the text set last sits in
     * the switcher's "next" view.
     */
    private static String shownNotice(TextSwitcher notices) {
        return ((TextView) notices.getNextView()).getText().toString();
    }

    @Test
    public void noticesRotateAndKeepRotatingAfterARefresh() {
        app.start();
        View me = app.tab(R.id.navigation_me, MeFragment.class);
        TextSwitcher notices = me.findViewById(R.id.noticeTextSwitcher);
        RecyclerView grid = me.findViewById(R.id.withdrawRecyclerView);
        // Waits for both switcher children and the full grid, so the notice list and the withdraw
        // info have both been bound.
        waitFor("notices", () -> notices.getChildCount() == 2 && grid.getChildCount() == 6);
        List<String> expected = Arrays.asList("用户小鹿成功提现10元", "用户阿星成功提现5元", "用户糖糖成功提现0.3元");
        // The rotation may already have moved on by the time this runs, so any of the three
        // notices is accepted.
        assertTrue(expected.contains(shownNotice(notices)));

        // Another load of the withdraw info, as any change of the user info brings.
        AtomicBoolean reloaded = new AtomicBoolean();
        // The observer's onChanged is the only sign of the reload, so it is registered before the
        // event is posted.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded.set(true);
            }
        });
        // Posting a user-info change on the default EventBus makes the tab load the withdraw info
        // again.
        EventBus.getDefault().post(new UserInfoChangedEvent());
        waitFor("reload", reloaded::get);

        // One notice further every two seconds, round the three.
        int first = expected.indexOf(shownNotice(notices));
        for (int i = 1; i <= 4; i++) {
            // Advances the paused main looper's clock by exactly one rotation period.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(expected.get((first + i) % 3), shownNotice(notices));
        }
    }

    @Test
    public void signInCard() {
        app.start();
        // Logs in before the tab opens, because the card is checked in its logged-in state.
        app.login();
        View me = app.tab(R.id.navigation_me, MeFragment.class);
        TextView button = me.findViewById(R.id.withdrawTaskButton);
        waitFor("card", () -> "提现签到".equals(text(me, R.id.withdrawTaskTitle)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.withdrawTaskLayout).getVisibility());
        assertEquals("当天猜对5首歌即可签到，还差5首", text(me, R.id.withdrawTaskProgressDesc));
        // With no right answers yet the bar is at 0 and the button asks to sign in.
        assertEquals(0, ((ProgressBar) me.findViewById(R.id.withdrawTaskProgressBar)).getProgress());
        assertEquals("立即签到", button.getText().toString());
        // Before the target is met, the button only opens an alert explaining the rule.
        click(button);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof SimpleAlert);
        assertEquals("当天猜对5首歌，即可签到", text(alert, R.id.messageTextView));
        assertEquals("去完成", text(alert, R.id.confirmTextView));
        alert.dismiss();

        // Five right answers; the music tab then writes the new coin total, which reloads the card.
        AppDriver.answerRight(5);
        UserInfoManager.INSTANCE.getUserInfo().setTotalCoins(120);
        // The progress line disappears once the card has been reloaded with five right answers.
        waitFor("card done", () -> me.findViewById(R.id.withdrawTaskProgressDesc).getVisibility() == View.GONE);
        click(button);
        // The sign-in completes asynchronously, after an interstitial ad whose close is logged.
        waitFor("signed", () -> "已签到".equals(button.getText().toString()));
        assertTrue(AppDriver.logged("ad/" + Constants.INSTANCE.getAdPlacementInterstitial() + "/closed"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // A second tap on the same day only toasts.
        click(button);
        assertEquals("今日签到已成功，明天再来签到吧~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinsToCashExchange() {
        app.start();
        View me = app.tab(R.id.navigation_me, MeFragment.class);
        click(me.findViewById(R.id.coinsWithdrawCashTextView));
        // As a visitor the exchange asks for login first.
        assertLoginAsked();

        app.login();
        // Seven right answers are sent, then the user info is refreshed from the server; the tab
        // shows 182 coins once that reply is bound.
        AppDriver.answerRight(7);
        UserInfoManager.INSTANCE.updateUserInfo();
        waitFor("coins", () -> "182".equals(text(me, R.id.coinsTextView)));
        click(me.findViewById(R.id.coinsWithdrawCashTextView));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof CoinsWithdrawCashAlert);
        assertEquals("0.02", text(alert, R.id.coinsWithdrawCashTextView));
        assertEquals("消耗182金币", text(alert, R.id.getRewardTextView));
        assertEquals("看视频兑换现金", text(alert, R.id.confirmTextView));
        // Confirming closes the alert and starts a reward video. The cash and coin totals change
        // only after that, so they are awaited.
        click(alert.findViewById(R.id.confirmLayout));
        assertFalse(alert.isShowing());
        assertTrue(ShadowToast.showedToast("看视频兑换现金中.."));
        waitFor("exchanged", () -> "0.02".equals(text(me, R.id.moneyTextView)));
        // The reward must have been verified for the reward-video placement before the exchange
        // counts.
        assertTrue(AppDriver.logged("ad/" + Constants.INSTANCE.getAdPlacementRewardVideo() + "/reward_verify"));
        // The exchange uses up every coin.
        assertEquals("0", text(me, R.id.coinsTextView));
    }
}
