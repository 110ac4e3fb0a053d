package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.view.ViewGroup
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/**
 * Its loader requests nothing, so the ad is fetched here, when it is shown.
 */
class HBQQSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val context: Context) :
    HBSplashAd(adPlacement, adInfo, loadedTime) {

    override fun show(container: ViewGroup, listener: HBSplashAdListener) {
        SplashAD(context, adInfo.adId, object : SplashADListener {
            override fun onADPresent() {
                HBQQAdHelper.lastShowAdTimes[adPlacement] = System.currentTimeMillis()
                listener.onAdViewed()
            }

            override fun onADClicked() {
                listener.onAdClicked()
            }

            // The SDK does not say whether the ad was skipped or ran out.
            override fun onADDismissed() {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.OTHER, "$adPlacement dismissed")
            }

            override fun onNoAD(adError: AdError) {
                listener.onAdDismissed(
                    HBSplashAdListener.DismissedType.OTHER,
                    "$adPlacement onNoAD, errorCode:${adError.errorCode}, errorMsg:${adError.errorMsg}"
                )
            }
        }).fetchAndShowIn(container)
    }
}
