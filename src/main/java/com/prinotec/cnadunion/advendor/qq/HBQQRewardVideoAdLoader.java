/*
 * Loads a rewarded video ad through the com.qq.e SDK and wraps it in HBQQRewardVideoAd. loadAd
 * checks the helper's init flag and that the context is an Activity, creates a RewardVideoAD with
 * an anonymous listener and calls loadAD. onADLoad reports success with a new wrapper. onError
 * clears the stored SDK object, reports failure, and also tells the wrapper if one exists. Show,
 * click, reward, completion and close events are forwarded to the wrapper once it has been
 * created.
 */
package com.prinotec.cnadunion.advendor.qq;

import android.app.Activity;
import android.content.Context;

import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class HBQQRewardVideoAdLoader extends HBBaseAdLoader<HBRewardVideoAd> {
    public static final String TAG = "HBQQRewardVideoAdLoader";
    @Deprecated
    public static final Companion Companion = new Companion(null);

    /**
     * Set in loadAd, read by onADLoad and set to null by onError. If onADLoad fires after an
     * error, it therefore fails with "<placement> rewardVideoAD == null".
     */
    public RewardVideoAD rewardVideoAD;

    /**
     * Holds no state; the marker-taking constructor just delegates to the no-arg one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public HBQQRewardVideoAdLoader(Context context, String adPlacement, AdInfo adInfo) {
        super(context, adPlacement, adInfo);
    }

    @Override
    public void loadAd(final HBAdLoadListener<HBRewardVideoAd> listener, HBAdParams adParams) {
        if (!HBQQAdHelper.INSTANCE.getInited()) {
            listener.onFailed(getAdPlacement() + " not init");
        } else if (getContext() instanceof Activity) {
            // The SDK constructor here receives the context uncast, but creation is still limited
            // to Activity contexts by the check above.
            this.rewardVideoAD = new RewardVideoAD(getContext(), getAdInfo().getAdId(), new RewardVideoADListener() {
                // Null until onADLoad succeeds; each event callback reads it into a local and
                // skips the call when it is null.
                public HBQQRewardVideoAd videoAD;

                @Override
                public void onADExpose() {
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    HBQQRewardVideoAd videoAD = this.videoAD;
                    if (videoAD != null) {
                        videoAD.onRewardVerify();
                    }
                }

                @Override
                public void onADShow() {
                    HBQQRewardVideoAd videoAD = this.videoAD;
                    if (videoAD != null) {
                        videoAD.onAdViewed();
                    }
                }

                @Override
                public void onADClick() {
                    HBQQRewardVideoAd videoAD = this.videoAD;
                    if (videoAD != null) {
                        videoAD.onAdClicked();
                    }
                }

                @Override
                public void onVideoComplete() {
                    HBQQRewardVideoAd videoAD = this.videoAD;
                    if (videoAD != null) {
                        videoAD.onVideoComplete();
                    }
                }

                @Override
                public void onADClose() {
                    HBQQRewardVideoAd videoAD = this.videoAD;
                    if (videoAD != null) {
                        videoAD.onAdClose();
                    }
                }

                @Override
                public void onADLoad() {
                    if (HBQQRewardVideoAdLoader.this.rewardVideoAD == null) {
                        listener.onFailed(HBQQRewardVideoAdLoader.this.getAdPlacement() + " rewardVideoAD == null");
                        return;
                    }
                    this.videoAD = new HBQQRewardVideoAd(HBQQRewardVideoAdLoader.this.getAdPlacement(), HBQQRewardVideoAdLoader.this.getAdInfo(), System.currentTimeMillis(), HBQQRewardVideoAdLoader.this.rewardVideoAD, new WeakReference(HBQQRewardVideoAdLoader.this.getContext()));
                    listener.onSucceed(this.videoAD);
                }

                @Override
                public void onError(AdError adError) {
                    // The field is cleared before reporting. With placement "p" and a null
                    // adError, the message reads "p onNoAD, errorCode:null, errorMsg:null".
                    HBQQRewardVideoAdLoader.this.rewardVideoAD = null;
                    listener.onFailed(HBQQRewardVideoAdLoader.this.getAdPlacement() + " onNoAD, errorCode:" + (adError != null ? Integer.valueOf(adError.getErrorCode()) : null) + ", errorMsg:" + (adError != null ? adError.getErrorMsg() : null));
                    // When an error follows a successful load, the same message also goes to the
                    // wrapper through onAdFailed, so both the caller and the wrapper see it.
                    HBQQRewardVideoAd videoAD = this.videoAD;
                    if (videoAD != null) {
                        videoAD.onAdFailed(HBQQRewardVideoAdLoader.this.getAdPlacement() + " onNoAD, errorCode:" + (adError != null ? Integer.valueOf(adError.getErrorCode()) : null) + ", errorMsg:" + (adError != null ? adError.getErrorMsg() : null));
                    }
                }

                @Override
                public void onVideoCached() {
                }
            });
            // Loading starts only after the listener is attached; the outcome arrives through
            // onADLoad or onError.
            this.rewardVideoAD.loadAD();
        } else {
            listener.onFailed(getAdPlacement() + " context !is Activity");
        }
    }
}
