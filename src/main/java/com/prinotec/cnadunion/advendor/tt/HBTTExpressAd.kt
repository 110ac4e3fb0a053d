package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener

class HBTTExpressAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val ad: TTNativeExpressAd) :
    HBExpressAd(adPlacement, adInfo, loadedTime) {

    override fun show(container: ViewGroup, listener: HBExpressAdListener, context: Activity?) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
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
                container.addView(view)
            }
        })
        ad.render()
    }

    override fun release() {
        ad.destroy()
    }
}
