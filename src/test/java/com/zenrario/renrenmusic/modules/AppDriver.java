package com.zenrario.renrenmusic.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prinotec.cnadunion.HBAdConfigManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenrario.renrenmusic.MainActivity;
import com.zenrario.renrenmusic.TestServer;
import com.zenrario.renrenmusic.UserInfo;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.request.BaseCallback;
import com.zenrario.renrenmusic.request.MusicRequestHelper;
import com.zenrario.renrenmusic.request.RequestManager;
import com.zenrario.renrenmusic.request.ResultData;
import com.zenrario.renrenmusic.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's and the user's part for the screen tests: starts the app's main screen
 * against the stand-in server, waits for its answers, logs in through WeChat's callback and
 * answers songs the way the music tab does.
 */
public final class AppDriver {

    /** The right answers of the stand-in server's six songs, in the order it asks them. */
    private static final String[] RIGHT_ANSWERS = {"夏日微风", "海边来信", "旧时光", "月亮船", "一起奔跑", "慢慢走"};
    private static final int[] SONG_IDS = {101, 102, 103, 104, 105, 106};

    public ActivityController<MainActivity> controller;
    public MainActivity main;

    /** Starts MainActivity as the launcher does, once the start-up user info has arrived. */
    public MainActivity start() {
        TestServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor("start-up user info and ad configuration", () -> UserInfoManager.INSTANCE.getUserInfo().getId() != 0
                && HBAdConfigManager.INSTANCE.isAdEnable());
        return main;
    }

    /** Moves to a tab by the bottom bar and returns that tab's view. */
    public View tab(int navigationId, Class<? extends Fragment> type) {
        click(main.findViewById(navigationId));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.requireView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Destroys the screen and forgets the login, so the next test starts as a new visitor. */
    public void stop() {
        if (controller != null) {
            // Answers still on their way would reach this test's screens in the next test.
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) RequestManager.INSTANCE.getRetrofit().callFactory();
            waitFor("requests in flight", () -> client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        UserInfoManager.INSTANCE.setToken("");
        UserInfoManager.INSTANCE.setUserInfo(new UserInfo());
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(15);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Whether the app logged the analytics event ("category/action/label"). */
    public static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HBAnalytics")) {
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's side of a login: the auth answer reaches WXEntryActivity.onResp. */
    public static WXEntryActivity deliverAuth(int errCode, String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = "waterpal_wx_login";
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    /** Logs in as a new WeChat user and waits for that user's info. */
    public void login() {
        login("code-" + System.nanoTime(), "微信用户");
    }

    /** Logs in with the WeChat code and waits for the info of the user whose name starts so. */
    public void login(String code, String name) {
        deliverAuth(BaseResp.ErrCode.ERR_OK, code);
        waitFor("login", () -> UserInfoManager.INSTANCE.isLogin()
                && UserInfoManager.INSTANCE.getUserInfo().getNickName().startsWith(name));
    }

    /** Answers the logged-in user's next songs right, as the music tab sends them. */
    public static void answerRight(int count) {
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < count; i++) {
            // No faster than a player: the client drops a repeat of a request within 10 ms.
            pause(20);
            MusicRequestHelper.INSTANCE.commitMusicAnswer(SONG_IDS[i % SONG_IDS.length], RIGHT_ANSWERS[i % RIGHT_ANSWERS.length], 120, 15, new BaseCallback() {
                @Override
                public void onResponseSucceed(ResultData result) {
                    done.incrementAndGet();
                }
            });
            int expected = i + 1;
            waitFor("answer " + expected, () -> done.get() == expected);
        }
    }

    /** The activity of the given type that the given one started, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        assertTrue("started " + type.getSimpleName(), intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last start of an activity of the given type by the given one, or null. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    public static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
