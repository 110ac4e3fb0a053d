/*
 * Requests one native express ad from the TT ad SDK and passes it to the caller's
 * HBAdLoadListener, wrapped as an HBTTExpressAd. loadAd sizes the AdSlot from the optional
 * HBAdParams and adds the AdInfo ad id and the device id from RequestManager. It then asks
 * HBTTAdHelper for a TTAdNative and turns the SDK's express-ad callback into onFailed or
 * onSucceed. The wrapped ad carries the placement and AdInfo held by HBBaseAdLoader, plus the load
 * time.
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
import com.prinotec.cnadunion.adtype.express.HBExpressAd;
import com.prinotec.cnadunion.utils.RequestManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HBTTExpressAdLoader extends HBBaseAdLoader<HBExpressAd> {

    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HBTTExpressAdLoader";

    /**
     * super runs before the null checks. A null argument then makes checkNotNullParameter throw
     * with the parameter's name, so the throw null after it is not reached.
     */
    public HBTTExpressAdLoader(Context context, String adPlacement, AdInfo adInfo) {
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
     * Requires a non-null listener; params may be null and then counts as zero size.
     */
    @Override // com.prinotec.cnadunion.adtype.HBBaseAdLoader
    public void loadAd(HBAdLoadListener<HBExpressAd> listener, HBAdParams params) {
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(getAdInfo().getAdId()).setSupportDeepLink(true).setAdCount(1).setOrientation(1).setExpressViewAcceptedSize(params == null ? 0.0f : params.getAdWidth(), params == null ? 0.0f : params.getAdHeight()).setUserID(RequestManager.INSTANCE.getDeviceId());
        // The image width is the params width cut to an int, and the height is always 320. For
        // example, an ad width of 359.6f gives a 359 x 320 image, and null params give 0 x 320.
        // The express view size set above uses the same params as floats.
        AdSlot adSlot = builder.setImageAcceptedSize(params == null ? 0 : (int) params.getAdWidth(), 320).build();
        TTAdNative adNative = HBTTAdHelper.INSTANCE.createAdNative(getContext());
        // If no TTAdNative is available, the listener fails at once and no request is sent.
        if (adNative == null) {
            listener.onFailed("HBTTExpressAdLoader not init");
        } else {
            adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    listener.onFailed("HBTTExpressAdLoader load failed code:" + code + ", message:" + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // Null and empty results both fail. Otherwise only the first ad is wrapped,
                    // which matches the count of one requested in the slot.
                    if (ads == null || ads.isEmpty()) {
                        listener.onFailed("HBTTExpressAdLoader load ads == null || ads.isEmpty()");
                    } else {
                        // The timestamp records when the SDK handed the ad over, not when loadAd
                        // was called.
                        listener.onSucceed(new HBTTExpressAd(HBTTExpressAdLoader.this.getAdPlacement(),
                                HBTTExpressAdLoader.this.getAdInfo(), System.currentTimeMillis(), CollectionsKt.first(ads)));
                    }
                }
            });
        }
    }

    /**
     * Has no members, so TAG is read directly from the loader class.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
