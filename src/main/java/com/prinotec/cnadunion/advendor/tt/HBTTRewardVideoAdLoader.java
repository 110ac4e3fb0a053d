/*
 * Loads a rewarded video from the TT ad SDK and passes it to the caller's HBAdLoadListener,
 * wrapped as an HBTTRewardVideoAd. loadAd ignores HBAdParams. It sizes the slot from the screen
 * through DisplayUtil and attaches a fixed reward plus the device id from RequestManager. The
 * request goes through the TTAdNative from HBTTAdHelper, and the SDK's rewarded-video callback
 * becomes onSucceed or onFailed. The wrapped ad carries the placement and AdInfo from
 * HBBaseAdLoader together with the time it arrived.
 */
package com.prinotec.cnadunion.advendor.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd;
import com.prinotec.cnadunion.utils.DisplayUtil;
import com.prinotec.cnadunion.utils.RequestManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HBTTRewardVideoAdLoader extends HBBaseAdLoader<HBRewardVideoAd> {

    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HBTTRewardVideoAdLoader";

    /**
     * super is called with the raw arguments before any check. After that, a null argument makes
     * checkNotNullParameter throw with the parameter's name, so the throw null is not reached.
     */
    public HBTTRewardVideoAdLoader(Context context, String adPlacement, AdInfo adInfo) {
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
     * Requires a non-null listener; params is accepted but never read here.
     */
    @Override // com.prinotec.cnadunion.adtype.HBBaseAdLoader
    public void loadAd(HBAdLoadListener<HBRewardVideoAd> listener, HBAdParams params) {
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        // The image size is the full screen width by the height without the navigation bar. Every
        // request names the reward "coins" with an amount of 60. No ad count is set on this slot.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getAdInfo().getAdId()).setSupportDeepLink(true)
                .setImageAcceptedSize(DisplayUtil.INSTANCE.screenWidth(getContext()),
                        DisplayUtil.INSTANCE.screenWithOutNavigationBarHeight(getContext())).setRewardName("coins")
                .setOrientation(1)
                .setUserID(RequestManager.INSTANCE.getDeviceId()).setRewardAmount(60).build();
        TTAdNative adNative = HBTTAdHelper.INSTANCE.createAdNative(getContext());
        // If no TTAdNative is available, the listener fails immediately and the SDK is not called.
        if (adNative == null) {
            listener.onFailed("HBTTRewardVideoAdLoader not init");
        } else {
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd videoAd) {
                    // A null ad throws from checkNotNullParameter instead of being reported, so
                    // the listener hears nothing in that case.
                    if (videoAd == null) {
                        Intrinsics.checkNotNullParameter(videoAd, "videoAd");
                        throw null;
                    }
                    listener.onSucceed(new HBTTRewardVideoAd(HBTTRewardVideoAdLoader.this.getAdPlacement(),
                            HBTTRewardVideoAdLoader.this.getAdInfo(), System.currentTimeMillis(), videoAd));
                }

                @Override
                public void onError(int code, String message) {
                    // The failure text includes the placement as well as the SDK code and message,
                    // so failures from different placements can be told apart.
                    listener.onFailed(new StringBuilder().append("HBTTRewardVideoAdLoader ")
                            .append(HBTTRewardVideoAdLoader.this.getAdPlacement()).append(" load failed code:")
                            .append(code).append(", message:").append(message).toString());
                }

                // Caching is not reported. The listener is notified only on load or error, so
                // success can come before the video is cached.
                @Override
                public void onRewardVideoCached() {
                }
            });
        }
    }

    /**
     * Has no members, so TAG is used directly as a static field.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
