/*
 * Loads one interstitial express ad from the TT ad SDK and passes it to the caller's
 * HBAdLoadListener, wrapped as an HBTTInterstitialAd. Unlike the other express loaders, loadAd
 * ignores HBAdParams. It sizes the view from the screen width that DisplayUtil reports for the
 * loader's context. The slot also carries the AdInfo ad id and the device id from RequestManager,
 * and the request goes through the TTAdNative obtained from HBTTAdHelper. The SDK callback is
 * turned into onFailed or onSucceed, and the wrapped ad keeps the placement, AdInfo and load time.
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
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd;
import com.prinotec.cnadunion.utils.DisplayUtil;
import com.prinotec.cnadunion.utils.RequestManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HBTTInterstitialAdLoader extends HBBaseAdLoader<HBInterstitialAd> {

    @Deprecated
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HBTTInterAdLoader";

    /**
     * HBBaseAdLoader receives the arguments first. A null argument then makes
     * checkNotNullParameter throw with the parameter's name, so the throw null that follows is
     * never reached.
     */
    public HBTTInterstitialAdLoader(Context context, String adPlacement, AdInfo adInfo) {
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
     * Requires a non-null listener; the params argument is not read at all.
     */
    @Override // com.prinotec.cnadunion.adtype.HBBaseAdLoader
    public void loadAd(HBAdLoadListener<HBInterstitialAd> listener, HBAdParams params) {
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        // The screen width comes from DisplayUtil and sets both sides of the requested view.
        float screenWidth = DisplayUtil.INSTANCE.screenWidth(getContext());
        // The height is always 1.5 times the width: a screen width of 360 asks for a 360 x 540
        // express view. Whatever params says has no effect on this size.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getAdInfo().getAdId()).setSupportDeepLink(true).setAdCount(1).setOrientation(1).setUserID(RequestManager.INSTANCE.getDeviceId()).setExpressViewAcceptedSize(screenWidth, screenWidth * 1.5f).build();
        TTAdNative adNative = HBTTAdHelper.INSTANCE.createAdNative(getContext());
        // If no TTAdNative is available, the listener fails at once and no SDK call is made.
        if (adNative == null) {
            listener.onFailed("HBTTInterAdLoader not init");
        } else {
            adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null list throws from checkNotNullParameter and never reaches the
                    // listener. Only an empty list is reported through onFailed.
                    if (ads == null) {
                        Intrinsics.checkNotNullParameter(ads, "ads");
                        throw null;
                    }
                    if (ads.isEmpty()) {
                        listener.onFailed("HBTTInterAdLoader load ads.isNullOrEmpty()");
                    } else {
                        // Only the first ad in the list is wrapped. The slot asks for one, so
                        // normally nothing is left over.
                        listener.onSucceed(new HBTTInterstitialAd(HBTTInterstitialAdLoader.this.getAdPlacement(),
                                HBTTInterstitialAdLoader.this.getAdInfo(), System.currentTimeMillis(), CollectionsKt.first(ads)));
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // The SDK error code and message are kept in the failure text, so callers can
                    // see why the load failed.
                    listener.onFailed("HBTTInterAdLoader load failed code:" + code + ", message:" + message);
                }
            });
        }
    }

    /**
     * Has no members, so the loader's TAG is read as an ordinary static field.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
