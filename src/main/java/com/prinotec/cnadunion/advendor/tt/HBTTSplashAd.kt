package com.prinotec.cnadunion.advendor.tt

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener

class HBTTSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val ad: TTSplashAd) :
    HBSplashAd(adPlacement, adInfo, loadedTime) {

    override fun show(container: ViewGroup, listener: HBSplashAdListener) {
        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                listener.onAdClicked()
            }

            override fun onAdShow(view: View, type: Int) {
                HBTTAdHelper.lastShowAdTimes[adPlacement] = System.currentTimeMillis()
                listener.onAdViewed()
            }

            override fun onAdSkip() {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.SKIP, "$adPlacement skip")
            }

            override fun onAdTimeOver() {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.TIME_OVER, "$adPlacement time over")
            }
        })
        container.removeAllViews()
        container.addView(ad.splashView)
    }
}
