/*
 * Stand-in for the TT ad SDK's TTSplashAd, which is not available to this build: the splash view
 * is a plain placeholder. Once the listener is set the ad shows and its time runs out at once
 * (posted to the main looper); a tap on it skips it.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;

    TTSplashAd(Context context) {
        view = StandInAdView.create(context, "开屏广告（点击跳过）");
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        Runnable timeOver = () -> {
            view.setOnClickListener(null);
            listener.onAdTimeOver();
        };
        view.setOnClickListener(v -> {
            handler.removeCallbacks(timeOver);
            view.setOnClickListener(null);
            listener.onAdSkip();
        });
        handler.post(() -> {
            listener.onAdShow(view, 1);
            handler.post(timeOver);
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
