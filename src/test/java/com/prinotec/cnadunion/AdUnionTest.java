/*
 * Checks the ad layer against the configuration that HBAdConfigManager downloads from the server
 * TestServer starts. Listeners are told when the download is handled, and the reward video
 * placements read as enabled only after that. Loads through HBRewardVideoAdManager either walk the
 * placement's vendor list in order or come from a pool filled by preloadAd. The download's answer
 * is handled on the main looper, so each test drives that looper through waitFor or idle and waits
 * for its placement to be enabled before loading.
 */
package com.prinotec.cnadunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd;
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager;
import com.prinotec.cnadunion.advendor.tt.HBTTRewardVideoAd;
import com.zenrario.renrenmusic.Constants;
import com.zenrario.renrenmusic.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ad configuration downloaded at start from the stand-in server, and reward videos loaded
 * through it from the stand-in SDKs with the application context (not an Activity).
 */
@RunWith(RobolectricTestRunner.class)
public class AdUnionTest {

    /**
     * The server must be up before the application sends its first requests; start() skips the
     * launch once the base URL property is set, so calling it from several test classes starts one
     * server.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void downloadedConfigEnablesPlacementAndTellsListeners() {
        String placement = Constants.INSTANCE.getAdPlacementRewardVideo();
        // A one-element array lets the lambda set the flag, which a local boolean assigned inside
        // it could not be.
        boolean[] told = {false};
        AdStatusListener listener = () -> told[0] = true;
        HBAdConfigManager.INSTANCE.getAdStatusListeners().add(listener);
        // The main looper has not run yet, so the download's answer is unhandled and the placement
        // still reads as disabled.
        assertFalse(HBRewardVideoAdManager.INSTANCE.isAdPlacementEnable(placement));

        waitFor(() -> told[0]);
        // Removing the listener keeps it out of any later notification once this test is over.
        HBAdConfigManager.INSTANCE.getAdStatusListeners().remove(listener);
        assertTrue(HBAdConfigManager.INSTANCE.getAdEnable());
        assertTrue(HBRewardVideoAdManager.INSTANCE.isAdPlacementEnable(placement));
        // The stored config string must name the placement, tying the enabled state to the
        // downloaded text.
        assertTrue(HBAdConfigManager.INSTANCE.getDownloadConfigString(app()).contains(placement));
    }

    @Test
    public void loadFallsBackFromFailingVendorToNext() {
        String placement = Constants.INSTANCE.getAdPlacementRedPackageRewardVideo();
        waitFor(() -> HBRewardVideoAdManager.INSTANCE.isAdPlacementEnable(placement));
        // The vendor list comes in configured order; the fallback below depends on QQ being first.
        List<AdInfo> vendors = HBAdConfigManager.INSTANCE.getAdPlacementAdInfos(AdPlacementType.REWARD_VIDEO.getTypeId(), placement);
        assertEquals(AdVenderType.QQ.getTypeId(), vendors.get(0).getAdVendorType());

        // QQ needs an Activity, so it fails and TT is asked next.
        List<HBRewardVideoAd> loaded = new ArrayList<>();
        HBRewardVideoAdManager.INSTANCE.loadAd(app(), placement, into(loaded));
        // Nothing is delivered inside loadAd; the TT success is posted to the main looper, so the
        // list stays empty until idle() runs it.
        assertTrue(loaded.isEmpty());
        idle();
        assertEquals(1, loaded.size());
        // The one result must be the TT vendor's ad, proving the failing QQ vendor was passed
        // over.
        assertTrue(loaded.get(0) instanceof HBTTRewardVideoAd);
    }

    @Test
    public void preloadedAdIsServedFromPool() {
        String placement = Constants.INSTANCE.getAdPlacementRedPackageRewardVideo();
        waitFor(() -> HBRewardVideoAdManager.INSTANCE.isAdPlacementEnable(placement));
        // The idle after preloadAd lets the load finish into the pool before loadAd asks for an
        // ad.
        HBRewardVideoAdManager.INSTANCE.preloadAd(app(), placement);
        idle();
        List<HBRewardVideoAd> loaded = new ArrayList<>();
        HBRewardVideoAdManager.INSTANCE.loadAd(app(), placement, into(loaded));
        // No idle runs after this loadAd, so one result can only be an ad handed out synchronously
        // from the pool.
        assertEquals("served at once from the pool", 1, loaded.size());
    }

    /**
     * Collects every succeeded ad; a failure throws AssertionError from inside the callback, so a
     * failed load fails the test where it happens.
     */
    private static HBAdLoadListener<HBRewardVideoAd> into(List<HBRewardVideoAd> loaded) {
        return new HBAdLoadListener<HBRewardVideoAd>() {
            @Override
            public void onSucceed(HBRewardVideoAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onFailed(String message) {
                throw new AssertionError(message);
            }
        };
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the download's answer arrives on it). */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 400 rounds of idle plus a 10 ms sleep, about four seconds of wall time; the sleep
        // gives the HTTP thread time to post its answer to the looper.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            sleep(10);
        }
        // Checked once more after the loop so a timeout ends in an assertion failure rather than a
        // silent return.
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so the helper needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
