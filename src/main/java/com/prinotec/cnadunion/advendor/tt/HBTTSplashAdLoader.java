/*
 * Loads a splash ad from the TT ad SDK and passes it to the caller's HBAdLoadListener, wrapped as
 * an HBTTSplashAd. loadAd ignores HBAdParams. It sizes the slot to the screen width and the height
 * without the navigation bar, adding the AdInfo ad id and the device id. The request goes through
 * the TTAdNative from HBTTAdHelper with a fixed timeout. An error, a null ad and a timeout each
 * become onFailed with their own message, and a loaded ad becomes onSucceed.
 */
package com.prinotec.cnadunion.advendor.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.splash.HBSplashAd;
import com.prinotec.cnadunion.utils.DisplayUtil;
import com.prinotec.cnadunion.utils.RequestManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HBTTSplashAdLoader extends HBBaseAdLoader<HBSplashAd> {

    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HBTTSplashAdLoader";

    /**
     * HBBaseAdLoader is built before the checks. A null argument then makes checkNotNullParameter
     * throw with the parameter's name, so the throw null after it is unreachable.
     */
    public HBTTSplashAdLoader(Context context, String adPlacement, AdInfo adInfo) {
        super(context, adPlacement, adInfo);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        if (adInfo == null) {
            Intrinsics.checkNotNullParameter(adInfo, "adInfo");
            throw null;
        }
    }

    /**
     * Requires a non-null listener; params is never read here.
     */
    @Override // com.prinotec.cnadunion.adtype.HBBaseAdLoader
    public void loadAd(HBAdLoadListener<HBSplashAd> listener, HBAdParams params) {
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        // The size comes from the loader's context. On a 1080-wide screen whose usable height is
        // 2160, the slot asks for a 1080 x 2160 image. No ad count is set.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getAdInfo().getAdId()).setSupportDeepLink(true).setOrientation(1).setImageAcceptedSize(DisplayUtil.INSTANCE.screenWidth(getContext()), DisplayUtil.INSTANCE.screenWithOutNavigationBarHeight(getContext())).setUserID(RequestManager.INSTANCE.getDeviceId()).build();
        TTAdNative adNative = HBTTAdHelper.INSTANCE.createAdNative(getContext());
        // If no TTAdNative is available, the listener fails at once and no request is made.
        if (adNative == null) {
            listener.onFailed("HBTTSplashAdLoader not init");
        } else {
            adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    listener.onFailed("HBTTSplashAdLoader load ad failed code:" + code + ", message:" + message);
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    // Unlike the video loaders, a null ad here goes to onFailed instead of
                    // throwing.
                    if (ad == null) {
                        listener.onFailed("HBTTSplashAdLoader load ad == null");
                    } else {
                        listener.onSucceed(new HBTTSplashAd(HBTTSplashAdLoader.this.getAdPlacement(),
                                HBTTSplashAdLoader.this.getAdInfo(), System.currentTimeMillis(), ad));
                    }
                }

                @Override
                public void onTimeout() {
                    listener.onFailed("HBTTSplashAdLoader load ad time out");
                }
            }, 3500);
        }
    }

    /**
     * Has no members, so TAG is read straight from the loader.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
