package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener

class HBTTInterstitialAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val ad: TTNativeExpressAd) :
    HBInterstitialAd(adPlacement, adInfo, loadedTime) {

    override fun show(listener: HBInterstitialAdListener, activity: Activity) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdDismiss() {
                listener.onAdClosed()
            }

            override fun onAdClicked(view: View, type: Int) {
                listener.onAdClicked()
            }

            override fun onAdShow(view: View, type: Int) {
                HBTTAdHelper.lastShowAdTimes[adPlacement] = System.currentTimeMillis()
                listener.onAdViewed()
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                listener.onAdFailed("$adPlacement render failed code:$code, message:$msg")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                ad.showInteractionExpressAd(activity)
            }
        })
        ad.render()
    }

    override fun release() {
        ad.destroy()
    }
}
