package com.prinotec.cnadunion.adtype.splash

import android.content.Context
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener

object HBSplashAdManager {
    private val adHelper = HBAdHelper<HBSplashAd>(AdPlacementType.SPLASH)

    fun isAdPlacementEnable(adPlacement: String) = adHelper.isAdPlacementEnable(adPlacement)

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBSplashAd>) {
        adHelper.loadAd(context, adPlacement, listener, null)
    }
}
