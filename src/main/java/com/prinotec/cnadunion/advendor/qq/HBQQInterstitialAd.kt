package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import java.lang.ref.WeakReference

/**
 * The SDK's events reach this ad through its loader; they go to the listener of show, and are
 * dropped before show.
 */
class HBQQInterstitialAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    private val ad: UnifiedInterstitialAD,
    private val contextRef: WeakReference<Context>
) : HBInterstitialAd(adPlacement, adInfo, loadedTime) {
    private var listener: HBInterstitialAdListener? = null

    /**
     * The SDK object is bound to the activity it was loaded in.
     */
    override fun needAttachedActivity() = true

    override val attachedActivity: Activity?
        get() = contextRef.get() as? Activity

    override fun show(listener: HBInterstitialAdListener, activity: Activity) {
        this.listener = listener
        ad.show()
    }

    fun onAdClicked() {
        listener?.onAdClicked()
    }

    fun onAdClosed() {
        listener?.onAdClosed()
    }

    fun onAdViewed() {
        HBQQAdHelper.lastShowAdTimes[adPlacement] = System.currentTimeMillis()
        listener?.onAdViewed()
    }

    override fun release() {
        ad.destroy()
    }
}
