/*
 * Stand-in for the GDT (QQ) ad SDK's UnifiedInterstitialAD, which is not available to this build:
 * loadAD is filled at once and show covers the activity's screen with a plain placeholder that
 * closes right after; both answers are posted to the main looper. The video settings are taken
 * without use.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.StandInAdView;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private View view;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int videoPlayPolicy) {
    }

    public void loadAD() {
        handler.post(listener::onADReceive);
    }

    public void show() {
        view = StandInAdView.create(activity, "插屏广告");
        StandInAdView.showFullScreen(activity, view);
        listener.onADOpened();
        listener.onADExposure();
        handler.post(() -> {
            StandInAdView.remove(view);
            listener.onADClosed();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (view != null) {
            StandInAdView.remove(view);
        }
    }
}
