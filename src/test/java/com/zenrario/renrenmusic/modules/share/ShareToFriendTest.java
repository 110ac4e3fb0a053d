/*
 * Robolectric tests of the share-to-friend screen, each starting as a new visitor through
 * AppDriver and opening the screen from MainActivity's share entry. One test runs two accounts in
 * the same app: a friend enters the inviter's code through a dialog and answers ten songs, then
 * the inviter sees the friend listed and withdraws for them. The other copies the code and
 * download link to the clipboard, sends two WeChat share requests, and feeds share responses into
 * WXEntryActivity, checking the toast and the WXShareSuccessEvent posted on EventBus.
 */
package com.zenrario.renrenmusic.modules.share;

import static com.zenrario.renrenmusic.modules.AppDriver.click;
import static com.zenrario.renrenmusic.modules.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.common.WXShareSuccessEvent;
import com.zenrario.renrenmusic.common.view.SimpleAlert;
import com.zenrario.renrenmusic.modules.AppDriver;
import com.zenrario.renrenmusic.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The share-to-friend screen, opened from the music tab as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFriendTest {

    private final AppDriver app = new AppDriver();
    /**
     * Set by each test from app.start() before open() is called, since open() clicks inside it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        app.stop();
    }

    private ShareToFriendActivity open() {
        click(main.findViewById(R.id.shareToFriendLayout));
        ShareToFriendActivity screen = AppDriver.next(main, ShareToFriendActivity.class);
        // The screen counts as loaded once the invite code text starts with "RR".
        waitFor("invite info", () -> text(screen, R.id.inviteCodeTextView).startsWith("RR"));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View invitee(ShareToFriendActivity screen) {
        RecyclerView list = screen.findViewById(R.id.inviteFriendRecyclerView);
        // Waits for the holder at adapter position 0; with no invitees this row is a placeholder.
        waitFor("invitee row", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void inviteCodeCheckSubmitThenInviterWithdrawsForInvitee() {
        app.stop(); // a new visitor
        main = app.start();
        app.login();
        // Kept so the test can switch back to the inviter later by token alone, without logging in
        // again.
        String inviterToken = UserInfoManager.INSTANCE.getToken();
        String inviterName = UserInfoManager.INSTANCE.getUserInfo().getNickName();
        String inviterCode = UserInfoManager.INSTANCE.getUserInfo().getInvitationCode();

        // The friend logs in on this phone and enters the inviter's code.
        app.login();
        // The second login must yield a different user; nicknames are compared to tell the two
        // apart.
        waitFor("friend's info", () -> !inviterName.equals(UserInfoManager.INSTANCE.getUserInfo().getNickName()));
        String friendName = UserInfoManager.INSTANCE.getUserInfo().getNickName();
        ShareToFriendActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inputInviteCodeTextView).getVisibility());
        click(screen.findViewById(R.id.inputInviteCodeTextView));
        Dialog alert = ShadowDialog.getLatestDialog();
        EditText code = alert.findViewById(R.id.inputInviteCodeEditText);
        // A code expected to be unknown. The dialog stays open after the refusal, so the same
        // field is reused for the real code.
        code.setText("RR000000");
        click(alert.findViewById(R.id.commitTextView));
        waitFor("refused", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(inviterCode);
        click(alert.findViewById(R.id.commitTextView));
        // A valid code first shows the inviter's name and turns the button into a confirm, so a
        // second click is needed to submit.
        waitFor("inviter shown", () -> inviterName.equals(((TextView) alert.findViewById(R.id.inviteNameTextView)).getText().toString()));
        assertEquals("确认", ((TextView) alert.findViewById(R.id.commitTextView)).getText().toString());
        click(alert.findViewById(R.id.commitTextView));
        waitFor("submitted", () -> "填写成功".equals(ShadowToast.getTextOfLatestToast()) && !alert.isShowing());
        // Ten right answers as the friend; the inviter's row later shows this as 10/10.
        AppDriver.answerRight(10);
        screen.finish();

        // Back as the inviter: the friend is listed and can be withdrawn for.
        UserInfoManager.INSTANCE.setToken(inviterToken);
        screen = open();
        assertEquals(inviterName, text(screen, R.id.userNameTextView));
        assertEquals(inviterCode, text(screen, R.id.inviteCodeTextView));
        assertEquals("1位", text(screen, R.id.inviteFriendNumTextView));
        View row = invitee(screen);
        assertEquals(friendName, ((TextView) row.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals("10/10", ((TextView) row.findViewById(R.id.progressDescTextView)).getText().toString());
        click(row.findViewById(R.id.withdrawTextView));
        waitFor("withdraw message", () -> ShadowDialog.getLatestDialog() instanceof SimpleAlert);
        assertEquals("提现申请已提交，1-3个工作日内到账",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString());
        // An effectively final copy for the lambda, because screen is reassigned above.
        ShareToFriendActivity reloaded = screen;
        // The row is looked up again on each check, because the list is reloaded after the
        // withdrawal.
        waitFor("withdrawn", () -> "已提现".equals(((TextView) invitee(reloaded).findViewById(R.id.withdrawTextView)).getText().toString()));
        assertEquals("1.00元", text(screen, R.id.withdrawNumTextView));
    }

    public static class ShareEvents {
        final List<WXShareSuccessEvent> received = new ArrayList<>();

        @Subscribe
        public void onShared(WXShareSuccessEvent event) {
            received.add(event);
        }
    }

    private static void deliverShareResult(String transaction, int errCode) {
        // Builds a WXEntryActivity and hands it a SendMessageToWX response directly, in place of a
        // callback from WeChat. The activity must finish after handling the response.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void copyCodeAndLinkAndShareToWeChat() {
        app.stop(); // a new visitor
        main = app.start();
        app.login();
        ShareToFriendActivity screen = open();
        View placeholder = invitee(screen);
        assertEquals("虚位以待", ((TextView) placeholder.findViewById(R.id.userNameTextView)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        click(screen.findViewById(R.id.copyInviteCodeTextView));
        // The clipboard must hold exactly the code shown on screen.
        assertEquals(text(screen, R.id.inviteCodeTextView), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(screen.findViewById(R.id.linkLayout));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/share?code=RR"));
        assertEquals("下载链接复制成功，快去邀请好友吧~", ShadowToast.getTextOfLatestToast());

        // The share request reaches the WeChat SDK once the thumbnail is loaded; WeChat is not
        // installed here, so the SDK turns it down.
        click(screen.findViewById(R.id.wechatLayout));
        click(screen.findViewById(R.id.wechatGroupLayout));
        // The wait requires exactly two "sendReq failed" lines under the SDK's log tag, one for
        // each of the two clicks.
        waitFor("two requests at the SDK", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.contains("sendReq failed")).count() == 2);

        // WeChat's answers: a moments share is confirmed, a friend share is not.
        ShareEvents events = new ShareEvents();
        EventBus.getDefault().register(events);
        try {
            // Reset so that the null check below means this delivery showed no toast.
            ShadowToast.reset();
            // A transaction starting with "100" is expected to produce neither a toast nor an
            // event, even with ERR_OK.
            deliverShareResult("100webpage1765101000000", BaseResp.ErrCode.ERR_OK);
            assertNull(ShadowToast.getLatestToast());
            assertTrue(events.received.isEmpty());
            // A transaction starting with "101" with ERR_OK gives the success toast and exactly
            // one event.
            deliverShareResult("101webpage1765000000000", BaseResp.ErrCode.ERR_OK);
            assertEquals("分享成功~", ShadowToast.getTextOfLatestToast());
            assertEquals(1, events.received.size());
            // A cancelled response gives the failure toast and posts no further event.
            deliverShareResult("101webpage1765000000001", BaseResp.ErrCode.ERR_USER_CANCEL);
            assertEquals("分享失败~", ShadowToast.getTextOfLatestToast());
            assertEquals(1, events.received.size());
        } finally {
            // Unregistered in finally so the subscriber does not stay on the default bus, which
            // later tests share.
            EventBus.getDefault().unregister(events);
        }
    }
}
