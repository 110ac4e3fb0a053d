/*
 * Drives MainActivity's launch flows with Robolectric against the server TestServer starts: the
 * first-run policy dialog and its disagree confirmation, the splash ad, the welcome red packet,
 * the tab pager with the back key, the home-key log, the permission request throttle and the
 * upgrade download. Activities are started through start(), which records their controllers so
 * tearDown can destroy them. Dialogs are found among those Robolectric has shown, and analytics
 * events through log items with the HBAnalytics tag. Answers from the server arrive on the main
 * looper, so tests wait with waitFor, which advances looper time as well as wall time.
 */
package com.zenrario.renrenmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.prinotec.cnadunion.HBAdConfigManager;
import com.prinotec.cnframework.mmkv.HBMMKV;
import com.zenrario.renrenmusic.common.GeneralWebViewActivity;
import com.zenrario.renrenmusic.modules.me.MeFragment;
import com.zenrario.renrenmusic.modules.music.MusicFragment;
import com.zenrario.renrenmusic.modules.music.RedPacketAlert;
import com.zenrario.renrenmusic.modules.music.RedPacketGotAlert;
import com.zenrario.renrenmusic.modules.rank.RankFragment;
import com.zenrario.renrenmusic.modules.task.GuessMusicTaskFragment;
import com.zenrario.renrenmusic.modules.upgrade.UpgradeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The launch flows of MainActivity against the stand-in server and ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Controllers of the activities start() built in this test, in start order; tests read index 0
     * as the first activity.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Takes each activity from the resumed state setup() left it in down through pause,
            // stop and destroy.
            c.pause().stop().destroy();
        }
    }

    private MainActivity start(boolean agreed) {
        // Started before the activity is built, since the application and activity send requests
        // while starting.
        TestServer.start();
        if (agreed) {
            // With true the consent flag is stored and the policy dialog skipped; false stores
            // nothing, so a consent given earlier in the same test still holds.
            HBMMKV.INSTANCE.putBoolean("MMKV_HAS_AGREED_POLICY", true);
        }
        // Every data source the app opens gets a ten-minute (600 000 ms) duration from this
        // provider, so the shadow player has media info for any song.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        return c.get();
    }

    /** Lets time pass on the main looper (animations, delays, network answers) until it holds. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Each round advances the looper clock by 50 ms and sleeps 10 ms of real time; 400 rounds
        // allow 20 s of looper time and about four seconds of wall time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Returns the last shown dialog of the type that is still showing, or null; a later match
     * replaces an earlier one, so the newest wins.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener handled it; the idle then runs
        // anything the click posted.
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String message) {
        // Matches the whole message exactly, so a longer event that starts with the same text does
        // not count.
        return ShadowLog.getLogsForTag("HBAnalytics").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void firstRunPolicyAgreeStoresConsentAndNextStartShowsNoAlert() {
        MainActivity main = start(false);
        PolicyAlert policy = showing(PolicyAlert.class);
        assertNotNull(policy);
        // No permission prompt may come before consent.
        assertNull("no permission prompt before agreement", shadowOf(main).getLastRequestedPermission());
        click(policy, R.id.termsOfServiceTextView);
        // The terms link starts GeneralWebViewActivity; building that activity from the recorded
        // intent checks its title and the asset page it loads.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneralWebViewActivity.class.getName(), page.getComponent().getClassName());
        GeneralWebViewActivity web = Robolectric.buildActivity(GeneralWebViewActivity.class, page).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("file:///android_asset/service.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Back does not dismiss the policy dialog.
        policy.onBackPressed();
        assertTrue(policy.isShowing());
        click(policy, R.id.agreeButton);
        assertFalse(policy.isShowing());
        assertTrue(HBMMKV.INSTANCE.getBoolean("MMKV_HAS_AGREED_POLICY", false));
        // Agreeing stores the flag and then asks for permissions under request code 1000.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        waitFor("welcome red packet", () -> showing(RedPacketAlert.class) != null);

        showing(RedPacketAlert.class).dismiss();
        // The second start passes false, yet the flag stored by agreeing keeps the policy dialog
        // away.
        start(false);
        assertNull(showing(PolicyAlert.class));
    }

    @Test
    public void policyDisagreeConfirmsThenClosesOrReturnsToThePolicy() {
        MainActivity main = start(false);
        click(showing(PolicyAlert.class), R.id.disagreeButton);
        // Confirming the disagreement in the second dialog finishes the activity.
        click(showing(ConfirmDisagreePolicyAlert.class), R.id.disagreeButton);
        assertTrue(main.isFinishing());

        start(false);
        PolicyAlert policy = showing(PolicyAlert.class);
        click(policy, R.id.disagreeButton);
        ConfirmDisagreePolicyAlert confirm = showing(ConfirmDisagreePolicyAlert.class);
        // Agreeing in the confirmation closes it and leaves the same policy dialog instance
        // showing.
        click(confirm, R.id.agreeButton);
        assertFalse(confirm.isShowing());
        assertSame(policy, showing(PolicyAlert.class));
        click(policy, R.id.agreeButton);
        assertFalse(policy.isShowing());
        waitFor("welcome red packet", () -> showing(RedPacketAlert.class) != null);
    }

    @Test
    public void splashAdShowsInItsContainerThenWelcomeRedPacket() {
        TestServer.start();
        // The config is waited for before the activity starts, so the splash ad can be served
        // during launch.
        waitFor("ad config", HBAdConfigManager.INSTANCE::isAdEnable);
        MainActivity main = start(true);
        View container = main.findViewById(R.id.splashAdContainer);
        // The container is hidden once the splash ends.
        waitFor("splash over", () -> container.getVisibility() == View.GONE);
        assertTrue(logged("ad/splash_huawei/viewed"));
        assertTrue(logged("ad/splash_huawei/time_over"));
        // The ad's views stay inside the container after it is hidden.
        assertTrue(((android.view.ViewGroup) container).getChildCount() > 0);
        waitFor("welcome red packet", () -> showing(RedPacketAlert.class) != null);
    }

    @Test
    public void welcomeRedPacketClaimsOnceAndShowsTheAmount() {
        MainActivity first = start(true);
        waitFor("welcome red packet", () -> showing(RedPacketAlert.class) != null);
        RedPacketAlert firstAlert = showing(RedPacketAlert.class);
        // A second activity shows its own alert, so the wait is for an instance other than the
        // first alert.
        start(true);
        waitFor("second red packet", () -> showing(RedPacketAlert.class) != firstAlert);
        RedPacketAlert secondAlert = showing(RedPacketAlert.class);

        // The first claim succeeds: the amount is shown and the user info's total cash becomes
        // 0.30.
        click(firstAlert, R.id.alertBg);
        waitFor("got alert", () -> showing(RedPacketGotAlert.class) != null);
        RedPacketGotAlert got = showing(RedPacketGotAlert.class);
        assertEquals("\u00a50.30", ((TextView) got.findViewById(R.id.getMoney)).getText().toString());
        assertEquals("0.30", UserInfoManager.INSTANCE.getUserInfo().getTotalCash());
        click(got, R.id.alertBg);
        assertFalse(got.isShowing());

        // The second alert's claim is refused with a toast, and the first activity stays open.
        click(secondAlert, R.id.alertBg);
        waitFor("refusal", () -> "已经领取过红包啦~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.isFinishing());
    }

    @Test
    public void tabsMoveByBarAndSwipeAndBackReturnsToMusicThenDoublePressExits() {
        MainActivity main = start(true);
        // Recreated, the activity finds its saved pages again instead of adding four more.
        controllers.get(0).recreate();
        main = (MainActivity) controllers.get(0).get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // Four pages both before and after recreate.
        assertEquals(4, pager.getAdapter().getCount());
        List<Class<?>> tabs = new ArrayList<>();
        // Keeps only the app's own fragments, in the order the fragment manager lists them.
        main.getSupportFragmentManager().getFragments().stream().map(Object::getClass)
                .filter(c -> c.getName().startsWith("com.zenrario")).forEach(tabs::add);
        assertEquals(Arrays.asList(MusicFragment.class, RankFragment.class, GuessMusicTaskFragment.class, MeFragment.class), tabs);
        pager.beginFakeDrag();
        // Dragging left by 70% of the width moves the pager to page 1, and the bottom bar follows
        // to the rank item.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.navigation_rank, bar.getSelectedItemId());
        // Clicking a bar item moves the pager to that item's page, here index 2.
        assertTrue(main.findViewById(R.id.navigation_task).performClick());
        assertEquals(2, pager.getCurrentItem());

        // Back on a tab other than music returns to page 0 instead of exiting.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.navigation_music, bar.getSelectedItemId());
        // The first back on the music tab only shows a toast; the next one finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeKeyIsLogged() {
        MainActivity main = start(true);
        // The close-system-dialogs broadcast with reason "homekey" is logged as a home click.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("main/home_clicked"));
    }

    @Test
    public void permissionsAreRequestedOnceInTenMinutes() {
        MainActivity main = start(true);
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        // The first start asks for five permissions under request code 1000.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        MainActivity again = start(true);
        // The second start comes right after the first, so no permission request is made.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void upgradeCheckShowsNewVersionAndInstallsTheDownload() throws Exception {
        MainActivity main = start(true);
        // The alert shows the version and release notes from the server's upgrade answer.
        UpgradeManager.INSTANCE.checkUpgrade(main);
        waitFor("upgrade alert", () -> showing(UpgradeManager.UpgradeAlert.class) != null);
        UpgradeManager.UpgradeAlert alert = showing(UpgradeManager.UpgradeAlert.class);
        assertEquals("v5.10.0", ((TextView) alert.findViewById(R.id.versionTextView)).getText().toString());
        assertEquals("1. 新增更多歌曲\n2. 修复已知问题", ((TextView) alert.findViewById(R.id.content)).getText().toString());

        click(alert, R.id.confirmButton);
        // The alert closes once the download is done.
        waitFor("download", () -> !alert.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started earlier; the queue is drained up to the
        // ACTION_VIEW intent that installs the package.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(install);
        // The install goes through the app's file provider with the package-archive MIME type.
        assertEquals("com.zenrario.renrenmusic.WalkerFileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Same place the app chooses: the external cache when there is one, otherwise the internal
        // cache.
        File cache = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
        File apk = new File(cache, "Download/guessmusic_download.apk");
        // The saved file holds exactly the body the server sent for that path.
        assertEquals("upgrade package /files/guessmusic.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
