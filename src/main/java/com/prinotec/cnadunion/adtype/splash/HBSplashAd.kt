package com.prinotec.cnadunion.adtype.splash

import android.view.ViewGroup
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {

    /**
     * Shows the ad in container; every show ends in the listener's onAdDismissed.
     */
    abstract fun show(container: ViewGroup, listener: HBSplashAdListener)
}
