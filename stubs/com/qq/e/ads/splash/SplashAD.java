/*
 * Stand-in for the GDT (QQ) ad SDK's SplashAD, which is not available to this build:
 * fetchAndShowIn puts a plain placeholder in the container, which is dismissed right after; both
 * answers are posted to the main looper. Before the SDK is initialised there is no ad.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAdView;

public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            if (!GDTADManager.getInstance().isInitialized()) {
                listener.onNoAD(new AdError(4001, "sdk not initialized"));
                return;
            }
            container.removeAllViews();
            container.addView(StandInAdView.create(context, "开屏广告"));
            listener.onADPresent();
            handler.post(listener::onADDismissed);
        });
    }
}
