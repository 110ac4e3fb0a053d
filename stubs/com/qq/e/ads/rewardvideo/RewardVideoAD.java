/*
 * Stand-in for the GDT (QQ) ad SDK's RewardVideoAD, which is not available to this build: loadAD
 * is filled at once (posted to the main looper). The video is a plain placeholder over the
 * activity's screen that plays to the end at once (posted), which rewards before the close; a tap
 * on it closes it before the end, without the reward.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.util.StandInAdView;

import java.util.Collections;

public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        View view = StandInAdView.create(activity, "视频广告（点击关闭）");
        Runnable playToEnd = () -> {
            listener.onVideoComplete();
            listener.onReward(Collections.singletonMap("transId", (Object) posId));
            StandInAdView.remove(view);
            listener.onADClose();
        };
        view.setOnClickListener(v -> {
            handler.removeCallbacks(playToEnd);
            StandInAdView.remove(view);
            listener.onADClose();
        });
        StandInAdView.showFullScreen(activity, view);
        listener.onADShow();
        listener.onADExpose();
        handler.post(playToEnd);
    }
}
