/*
 * Requests one banner express ad from the TT ad SDK and passes it to the caller's
 * HBAdLoadListener, wrapped as an HBTTBannerAd. loadAd builds an AdSlot from the AdInfo ad id, the
 * optional HBAdParams size and the device id from RequestManager. It then gets a TTAdNative from
 * HBTTAdHelper and turns the SDK callback into onFailed or onSucceed. The placement and AdInfo
 * kept by HBBaseAdLoader go into the wrapped ad along with the time the load finished.
 */
package com.prinotec.cnadunion.advendor.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.banner.HBBannerAd;
import com.prinotec.cnadunion.utils.RequestManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HBTTBannerAdLoader extends HBBaseAdLoader<HBBannerAd> {

    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HBTTBannerAdLoader";

    /**
     * The arguments reach HBBaseAdLoader before they are checked. After that, a null argument
     * makes checkNotNullParameter throw with the parameter's name, so the throw null after it is
     * never reached.
     */
    public HBTTBannerAdLoader(Context context, String adPlacement, AdInfo adInfo) {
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
     * Requires a non-null listener; params may be null. The result arrives later through the SDK
     * listener, not as a return value.
     */
    @Override // com.prinotec.cnadunion.adtype.HBBaseAdLoader
    public void loadAd(HBAdLoadListener<HBBannerAd> listener, HBAdParams params) {
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        // With null params the express view size is 0 x 0. Params of 320 x 50 ask for a 320 x 50
        // view. The image size stays at 600 x 90 whatever params says, and setAdCount(1) asks for
        // a single ad.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getAdInfo().getAdId()).setSupportDeepLink(true).setAdCount(1).setOrientation(1).setExpressViewAcceptedSize(params == null ? 0.0f : params.getAdWidth(), params == null ? 0.0f : params.getAdHeight()).setUserID(RequestManager.INSTANCE.getDeviceId()).setImageAcceptedSize(600, 90).build();
        TTAdNative adNative = HBTTAdHelper.INSTANCE.createAdNative(getContext());
        // If the helper returns no TTAdNative, the listener fails at once and no SDK request is
        // made.
        if (adNative == null) {
            listener.onFailed("HBTTBannerAdLoader not init");
        } else {
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    listener.onFailed("HBTTBannerAdLoader load failed code:" + code + ", message:" + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null list and an empty list both fail. Otherwise only the first ad is
                    // wrapped, so any further ads are ignored.
                    if (ads == null || ads.isEmpty()) {
                        listener.onFailed("HBTTBannerAdLoader load ads == null || ads.isEmpty()");
                    } else {
                        listener.onSucceed(new HBTTBannerAd(HBTTBannerAdLoader.this.getAdPlacement(),
                                HBTTBannerAdLoader.this.getAdInfo(), System.currentTimeMillis(), CollectionsKt.first(ads)));
                    }
                }
            });
        }
    }

    /**
     * Has no members, so callers reach TAG as a plain static field of the loader.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
