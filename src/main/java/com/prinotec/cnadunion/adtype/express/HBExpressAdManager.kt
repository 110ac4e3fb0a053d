package com.prinotec.cnadunion.adtype.express

import android.content.Context
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams

object HBExpressAdManager {
    private val adHelper = HBAdHelper<HBExpressAd>(AdPlacementType.EXPRESS)

    fun isAdPlacementEnable(adPlacement: String) = adHelper.isAdPlacementEnable(adPlacement)

    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams?) {
        adHelper.preloadAd(context, adPlacement, adParams)
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBExpressAd>, adParams: HBAdParams?) {
        adHelper.loadAd(context, adPlacement, listener, adParams)
    }
}
