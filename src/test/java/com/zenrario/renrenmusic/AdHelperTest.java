/*
 * Shows a reward video through AdHelper twice on a BaseActivity. The first ad plays to its end
 * after one idle and runs the action once. The second is added as a view to the activity's content
 * frame, is clicked shut before its end, and must leave the action count unchanged and raise a
 * toast.
 */
package com.zenrario.renrenmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager;

import kotlin.Unit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * AdHelper.showRewardVideoAd on a screen of the app, with the stand-in SDKs: the video plays to
 * the end unless the viewer taps it closed first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void rewardVideoRunsActionOnlyAfterVerifiedReward() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String placement = Constants.INSTANCE.getAdPlacementRewardVideo();
        // Up to 400 rounds of idle and a 10 ms sleep, until the downloaded config enables the
        // placement.
        for (int i = 0; i < 400 && !HBRewardVideoAdManager.INSTANCE.isAdPlacementEnable(placement); i++) {
            idle();
            sleep();
        }
        assertTrue(HBRewardVideoAdManager.INSTANCE.isAdPlacementEnable(placement));
        // One-element array so both lambdas can count their calls.
        int[] actions = {0};

        // Seen from Java, the action is a Kotlin function returning Unit, hence the explicit
        // Unit.INSTANCE.
        AdHelper.INSTANCE.showRewardVideoAd(screen, "test", placement, () -> {
            actions[0]++;
            return Unit.INSTANCE;
        });
        // One idle lets the first ad load, play and finish, which runs the action once.
        idle();
        assertEquals("played to the end", 1, actions[0]);

        // The ad preloaded on close is shown at once; the viewer taps it closed before its end.
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The child count is taken before the show so the ad's view can be found at index children
        // afterwards.
        int children = content.getChildCount();
        AdHelper.INSTANCE.showRewardVideoAd(screen, "test", placement, () -> {
            actions[0]++;
            return Unit.INSTANCE;
        });
        // The ad is added synchronously, with no idle between show and this check.
        assertEquals(children + 1, content.getChildCount());
        // Clicking the added view is how the test closes the ad early.
        content.getChildAt(children).performClick();
        idle();
        // Once the close is handled, the ad's view is gone from the content frame.
        assertEquals(children, content.getChildCount());
        assertEquals("closed without the reward", 1, actions[0]);
        // The latest toast must be the app's message for a video closed before its end.
        assertEquals("观看完整的视频才可以获得奖励哦~", ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
