/*
 * Loads an interstitial ad through the com.qq.e SDK and hands the caller an HBQQInterstitialAd
 * wrapper. loadAd first checks the helper's init flag and that the context is an Activity. It then
 * builds a UnifiedInterstitialAD with an anonymous listener, sets its video options and starts the
 * load. The listener reports failure or success to the HBAdLoadListener. After a successful
 * receive, it forwards click, close and open events to the wrapper it created.
 */
package com.prinotec.cnadunion.advendor.qq;

import android.app.Activity;
import android.content.Context;

import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;

public final class HBQQInterstitialAdLoader extends HBBaseAdLoader<HBInterstitialAd> {
    /**
     * TAG is also the prefix of the onNoAD failure message, which is built with TAG rather than
     * the placement.
     */
    public static final String TAG = "HBQQInterAdLoader";
    @Deprecated
    public static final Companion Companion = new Companion(null);

    /**
     * Set in loadAd before loadAD is called, and read by onADReceive when that callback fires. A
     * second loadAd call therefore changes the instance that a still-pending listener will see.
     */
    public UnifiedInterstitialAD unifiedInterstitialAD;

    /**
     * Holds no state; the constructor that takes a DefaultConstructorMarker ignores the marker and
     * delegates to the no-arg one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public HBQQInterstitialAdLoader(Context context, String adPlacement, AdInfo adInfo) {
        super(context, adPlacement, adInfo);
    }

    @Override
    public void loadAd(final HBAdLoadListener<HBInterstitialAd> listener, HBAdParams adParams) {
        // Both failure branches only call listener.onFailed and leave the field untouched. For
        // example, placement "p" before init gives "p not init".
        if (!HBQQAdHelper.INSTANCE.getInited()) {
            listener.onFailed(getAdPlacement() + " not init");
        } else if (getContext() instanceof Activity) {
            // UnifiedInterstitialAD is given an Activity, which is why the instanceof check above
            // gates this branch and the context is cast here.
            this.unifiedInterstitialAD = new UnifiedInterstitialAD((Activity) getContext(), getAdInfo().getAdId(), new UnifiedInterstitialADListener() {
                // Stays null until onADReceive succeeds. The event callbacks below check it, so
                // events that arrive before a successful receive are dropped.
                public HBQQInterstitialAd interstitialAd;

                @Override
                public void onNoAD(AdError adError) {
                    // Null-safe on adError: a null error yields "HBQQInterAdLoader onNoAD,
                    // errorCode:null, errorMsg:null".
                    listener.onFailed(new StringBuilder().append(HBQQInterstitialAdLoader.TAG + " onNoAD, errorCode:").append(adError != null ? Integer.valueOf(adError.getErrorCode()) : null).append(", errorMsg:").append(adError != null ? adError.getErrorMsg() : null).toString());
                }

                @Override
                public void onADReceive() {
                    if (HBQQInterstitialAdLoader.this.unifiedInterstitialAD == null) {
                        listener.onFailed(HBQQInterstitialAdLoader.this.getAdPlacement() + " unifiedInterstitialAD == null");
                        return;
                    }
                    // The load time is stamped with System.currentTimeMillis, and the context
                    // reaches the wrapper only through a WeakReference.
                    this.interstitialAd = new HBQQInterstitialAd(HBQQInterstitialAdLoader.this.getAdPlacement(), HBQQInterstitialAdLoader.this.getAdInfo(), System.currentTimeMillis(), HBQQInterstitialAdLoader.this.unifiedInterstitialAD, new WeakReference(HBQQInterstitialAdLoader.this.getContext()));
                    listener.onSucceed(this.interstitialAd);
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClicked() {
                    if (this.interstitialAd != null) {
                        this.interstitialAd.onAdClicked();
                    }
                }

                @Override
                public void onADClosed() {
                    if (this.interstitialAd != null) {
                        this.interstitialAd.onAdClosed();
                    }
                }

                @Override
                public void onADOpened() {
                    // An open from the SDK is reported to the wrapper as a view.
                    if (this.interstitialAd != null) {
                        this.interstitialAd.onAdViewed();
                    }
                }

                @Override
                public void onADLeftApplication() {
                }
            });
            // Video options and duration bounds are applied after construction but before loadAD,
            // so they take effect for this load.
            this.unifiedInterstitialAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(1).setAutoPlayMuted(true).setDetailPageMuted(false).build());
            this.unifiedInterstitialAD.setMinVideoDuration(0);
            this.unifiedInterstitialAD.setMaxVideoDuration(60);
            this.unifiedInterstitialAD.setVideoPlayPolicy(1);
            this.unifiedInterstitialAD.loadAD();
        } else {
            listener.onFailed(getAdPlacement() + " context !is Activity");
        }
    }
}
