/*
 * Returns a splash ad wrapper without any SDK load call. If the helper is initialised, loadAd
 * immediately reports success with a new HBQQSplashAd stamped with the current time; otherwise it
 * reports "<placement> not init".
 */
package com.prinotec.cnadunion.advendor.qq;

import android.content.Context;

import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.adtype.HBAdLoadListener;
import com.prinotec.cnadunion.adtype.HBAdParams;
import com.prinotec.cnadunion.adtype.HBBaseAdLoader;
import com.prinotec.cnadunion.adtype.splash.HBSplashAd;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HBQQSplashAdLoader extends HBBaseAdLoader<HBSplashAd> {
    public static final String TAG = "HBQQSplashAdLoader";
    @Deprecated
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public HBQQSplashAdLoader(Context context, String adPlacement, AdInfo adInfo) {
        super(context, adPlacement, adInfo);
    }

    @Override
    public void loadAd(final HBAdLoadListener<HBSplashAd> listener, HBAdParams adParams) {
        if (!HBQQAdHelper.INSTANCE.getInited()) {
            listener.onFailed(getAdPlacement() + " not init");
        } else {
            // Unlike the loaders above, no SDK object is kept, any Context is accepted, and the
            // context is passed directly rather than in a WeakReference.
            listener.onSucceed(new HBQQSplashAd(getAdPlacement(), getAdInfo(), System.currentTimeMillis(), getContext()));
        }
    }
}
