/*
 * Loads a full-screen video ad from the TT ad SDK and passes it to the caller's HBAdLoadListener,
 * wrapped as an HBTTVideoAd. loadAd ignores HBAdParams. It builds the slot from the AdInfo ad id
 * and screen dimensions from DisplayUtil. Unlike the other TT loaders shown, it sets no user id.
 * The request goes through the TTAdNative from HBTTAdHelper, and the SDK callback becomes
 * onSucceed or onFailed. The wrapped ad keeps the placement, AdInfo and arrival time.
 */
package com.prinotec.cnadunion.advendor.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.video.HBVideoAd;
import com.prinotec.cnadunion.utils.DisplayUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HBTTVideoAdLoader extends HBBaseAdLoader<HBVideoAd> {

    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HBTTVideoAdLoader";

    /**
     * super receives the arguments before they are checked. After that, a null argument makes
     * checkNotNullParameter throw with the parameter's name, so the throw null after it is never
     * reached.
     */
    public HBTTVideoAdLoader(Context context, String adPlacement, AdInfo adInfo) {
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
     * Requires a non-null listener; params is never read.
     */
    @Override // com.prinotec.cnadunion.adtype.HBBaseAdLoader
    public void loadAd(HBAdLoadListener<HBVideoAd> listener, HBAdParams params) {
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        // The image size is the screen width by the height without the navigation bar, for example
        // 1080 x 2160. Neither an ad count nor a device id is set on this slot.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getAdInfo().getAdId()).setSupportDeepLink(true).setImageAcceptedSize(DisplayUtil.INSTANCE.screenWidth(getContext()), DisplayUtil.INSTANCE.screenWithOutNavigationBarHeight(getContext())).setOrientation(1).build();
        TTAdNative adNative = HBTTAdHelper.INSTANCE.createAdNative(getContext());
        // If no TTAdNative is available, the listener fails at once without an SDK call.
        if (adNative == null) {
            listener.onFailed("HBTTVideoAdLoader not init");
        } else {
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd videoAd) {
                    // A null ad throws from checkNotNullParameter and does not reach the listener.
                    // Only onError produces onFailed from the SDK side.
                    if (videoAd == null) {
                        Intrinsics.checkNotNullParameter(videoAd, "videoAd");
                        throw null;
                    }
                    listener.onSucceed(new HBTTVideoAd(HBTTVideoAdLoader.this.getAdPlacement(),
                            HBTTVideoAdLoader.this.getAdInfo(), System.currentTimeMillis(), videoAd));
                }

                @Override
                public void onError(int code, String message) {
                    // The failure text includes the placement as well as the SDK code and message,
                    // so failures from different placements can be told apart.
                    listener.onFailed(new StringBuilder().append("HBTTVideoAdLoader ").append(HBTTVideoAdLoader.this.getAdPlacement())
                            .append(" load failed code:").append(code).append(", message:").append(message).toString());
                }

                // Caching is not reported, so onSucceed may come before the video is cached.
                @Override
                public void onFullScreenVideoCached() {
                }
            });
        }
    }

    /**
     * Has no members, so TAG is reached as a plain static field.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
