package com.prinotec.cnadunion.adtype.interstitial

import android.content.Context
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener

object HBInterstitialAdManager {
    private val adHelper = HBAdHelper<HBInterstitialAd>(AdPlacementType.INTERSTITIAL)

    fun isAdPlacementEnable(adPlacement: String) = adHelper.isAdPlacementEnable(adPlacement)

    fun existValidAd(adPlacement: String) = adHelper.existValidAd(adPlacement)

    fun preloadAd(context: Context, adPlacement: String) {
        adHelper.preloadAd(context, adPlacement, null)
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBInterstitialAd>) {
        adHelper.loadAd(context, adPlacement, listener, null)
    }
}
