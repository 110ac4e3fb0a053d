/*
 * Checks the settings screen opened from the Me tab's gear, the web pages and music switch in it,
 * feedback, about, logout, account unregistration and the hidden config screen behind repeated
 * long presses. Tests start the app through AppDriver, log in where the gear is needed and step
 * from activity to activity with next. Text lookups go through MeTabTest.text. Settings written to
 * HBMMKV and the login held in UserInfoManager.INSTANCE carry results between steps, which the
 * assertions read back.
 */
package com.zenrario.renrenmusic.modules.me;

import static com.zenrario.renrenmusic.modules.AppDriver.click;
import static com.zenrario.renrenmusic.modules.AppDriver.next;
import static com.zenrario.renrenmusic.modules.AppDriver.started;
import static com.zenrario.renrenmusic.modules.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.prinotec.cnadunion.HBAdConfigManager;
import com.prinotec.cnframework.mmkv.HBMMKV;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.R;
import com.zenrario.renrenmusic.UserInfo;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.common.GeneralWebViewActivity;
import com.zenrario.renrenmusic.modules.AppDriver;
import com.zenrario.renrenmusic.modules.music.MusicHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A fresh driver per test instance, stopped after each test.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looks in the window's decor view so that views outside the content layout, such as the
     * toolbar title, are found too.
     */
    private static String text(Activity activity, int id) {
        return MeTabTest.text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return MeTabTest.text(root, id);
    }

    /**
     * The gear shows only for a logged-in user and appears after the tab rebinds, so it is awaited
     * before the click.
     */
    private SettingActivity openSettings(MainActivity main, View me) {
        waitFor("settings button", () -> me.findViewById(R.id.settingImageView).getVisibility() == View.VISIBLE);
        click(me.findViewById(R.id.settingImageView));
        return next(main, SettingActivity.class);
    }

    /**
     * Takes the web activity started by from, then checks its title and the URL its WebView last
     * loaded, read through the Robolectric shadow.
     */
    private static void assertPage(Activity from, String title, String url) {
        GeneralWebViewActivity page = next(from, GeneralWebViewActivity.class);
        assertEquals(title, text(page, R.id.toolbarTitle));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsPagesSwitchFeedbackAboutAndLogout() {
        MainActivity main = app.start();
        app.login();
        View me = app.tab(R.id.navigation_me, MeFragment.class);
        SettingActivity settings = openSettings(main, me);
        UserInfo user = UserInfoManager.INSTANCE.getUserInfo();
        assertEquals(user.getNickName(), text(settings, R.id.userNameTextView));
        assertEquals(user.getInvitationCode(), text(settings, R.id.userIdTextView));

        click(settings.findViewById(R.id.userAgreementLayout));
        assertPage(settings, "用户协议", "file:///android_asset/service.html");
        click(settings.findViewById(R.id.privacyLayout));
        assertPage(settings, "隐私政策", "file:///android_asset/protocol.html");

        ImageView musicSwitch = settings.findViewById(R.id.musicSwitchImageView);
        // The first tap turns music off. The read defaults to true, so false proves that false was
        // written under the key.
        click(musicSwitch);
        assertFalse(HBMMKV.INSTANCE.getBoolean("MMKV_MUSIC_ENABLE", true));
        // The drawable is checked by the resource it was created from.
        assertEquals(R.drawable.ic_switch_off, shadowOf(musicSwitch.getDrawable()).getCreatedFromResId());
        MusicHelper.INSTANCE.startRemoteMusic();
        // While the switch is off, starting the remote music leaves the play flag false.
        assertFalse(MusicHelper.INSTANCE.getPlayRemoteMusic());
        click(musicSwitch);
        // Turning music back on is read with default false, so true here proves the write.
        assertTrue(HBMMKV.INSTANCE.getBoolean("MMKV_MUSIC_ENABLE", false));
        MusicHelper.INSTANCE.startRemoteMusic();
        assertTrue(MusicHelper.INSTANCE.getPlayRemoteMusic());
        // Pauses the music so it does not keep playing past the test.
        MusicHelper.INSTANCE.pauseRemoteMusic();

        click(settings.findViewById(R.id.feedbackLayout));
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        // Submitting with an empty text only toasts, and the screen stays open.
        click(feedback.findViewById(R.id.confirmButton));
        assertEquals("反馈内容不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedbackEditText)).setText("希望多一些老歌");
        click(feedback.findViewById(R.id.confirmButton));
        // The submission is asynchronous, so the finishing activity is awaited before the success
        // toast is read.
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals("提交成功，感谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());

        click(settings.findViewById(R.id.aboutUsLayout));
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.toolbarTitle));
        assertEquals("5.2.0", text(about, R.id.versionNameTextView));

        // Logging out clears the login at once. The header only returns to the visitor text once a
        // visitor user with a non-zero id has been loaded.
        click(settings.findViewById(R.id.logoutTextView));
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        waitFor("visitor header", () -> text(me, R.id.userNameTextView).equals("点击登录")
                && UserInfoManager.INSTANCE.getUserInfo().getId() != 0);
        assertEquals(View.GONE, me.findViewById(R.id.settingImageView).getVisibility());
    }

    @Test
    public void unregister() {
        MainActivity main = app.start();
        // The visitor's id is kept so the account can be compared with it after unregistration.
        int visitor = UserInfoManager.INSTANCE.getUserInfo().getId();
        // A code unique to each run keeps the account new on the server.
        String code = "code-" + System.nanoTime();
        app.login(code, "微信用户");
        int account = UserInfoManager.INSTANCE.getUserInfo().getId();
        SettingActivity settings = openSettings(main, app.tab(R.id.navigation_me, MeFragment.class));
        // The menu view opens the unregister screen.
        click(settings.findViewById(R.id.menu));
        UserUnregisterActivity unregister = next(settings, UserUnregisterActivity.class);
        assertEquals("账户注销", text(unregister, R.id.toolbarTitle));
        click(unregister.findViewById(R.id.continueUnregisterTextView));
        waitFor("unregistered", () -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        // After unregistering, the app goes back to the same visitor id it started with.
        waitFor("the visitor again", () -> UserInfoManager.INSTANCE.getUserInfo().getId() == visitor);
        // The server no longer knows the account: the same WeChat code makes a new one.
        app.login(code, "微信用户");
        assertNotEquals(account, UserInfoManager.INSTANCE.getUserInfo().getId());
    }

    @Test
    public void hiddenConfigScreenAfterMoreThanThreeLongPresses() {
        MainActivity main = app.start();
        View trigger = app.tab(R.id.navigation_me, MeFragment.class).findViewById(R.id.adConfigTrigger);
        // The config screen shows the downloaded ad config string, so the test waits until it is
        // non-null.
        waitFor("ad config", () -> HBAdConfigManager.INSTANCE.getDownloadConfigString(main) != null);
        // Each of the first three long presses returns false and starts nothing; only the fourth
        // is handled and opens ConfigActivity.
        for (int i = 0; i < 3; i++) {
            assertFalse(trigger.performLongClick());
        }
        assertNull(started(main, ConfigActivity.class));
        assertTrue(trigger.performLongClick());
        ConfigActivity config = next(main, ConfigActivity.class);
        // Both sides are parsed as JSON, so the comparison ignores formatting and whitespace in
        // the displayed text.
        assertEquals(JsonParser.parseString(HBAdConfigManager.INSTANCE.getDownloadConfigString(main)),
                JsonParser.parseString(text(config, R.id.configText)));
    }
}
