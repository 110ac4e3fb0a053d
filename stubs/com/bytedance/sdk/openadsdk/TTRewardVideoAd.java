/*
 * Stand-in for the TT ad SDK's TTRewardVideoAd, which is not available to this build: the video
 * is a plain placeholder over the activity's screen. It plays to the end at once (posted to the
 * main looper), which verifies the reward before the close; a tap on it closes it before the end,
 * without the reward.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        View view = StandInAdView.create(activity, "视频广告（点击关闭）");
        Runnable playToEnd = () -> {
            listener.onVideoComplete();
            listener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName);
            StandInAdView.remove(view);
            listener.onAdClose();
        };
        view.setOnClickListener(v -> {
            handler.removeCallbacks(playToEnd);
            StandInAdView.remove(view);
            listener.onAdClose();
        });
        StandInAdView.showFullScreen(activity, view);
        listener.onAdShow();
        handler.post(playToEnd);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }
}
