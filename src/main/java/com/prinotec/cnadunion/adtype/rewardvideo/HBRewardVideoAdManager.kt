package com.prinotec.cnadunion.adtype.rewardvideo

import android.content.Context
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener

object HBRewardVideoAdManager {
    private val adHelper = HBAdHelper<HBRewardVideoAd>(AdPlacementType.REWARD_VIDEO)

    fun isAdPlacementEnable(adPlacement: String) = adHelper.isAdPlacementEnable(adPlacement)

    fun preloadAd(context: Context, adPlacement: String) {
        adHelper.preloadAd(context, adPlacement, null)
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBRewardVideoAd>) {
        adHelper.loadAd(context, adPlacement, listener, null)
    }
}
