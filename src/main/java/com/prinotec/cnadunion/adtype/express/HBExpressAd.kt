package com.prinotec.cnadunion.adtype.express

import android.app.Activity
import android.view.ViewGroup
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBExpressAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {

    /**
     * Adds the ad's view to container once it is ready.
     */
    abstract fun show(container: ViewGroup, listener: HBExpressAdListener, context: Activity?)
}
