package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.qq.e.comm.managers.GDTADManager

object HBQQAdHelper {
    var inited = false
        private set

    /**
     * When an ad of each placement was last shown, written by the QQ ads as they show.
     */
    val lastShowAdTimes = mutableMapOf<String, Long>()

    fun init(context: Context, appId: String) {
        inited = GDTADManager.getInstance().initWith(context, appId)
    }

    fun getLastShowAdTime(adPlacement: String) = lastShowAdTimes[adPlacement] ?: 0L

    /**
     * Null for the types QQ does not serve here.
     */
    fun getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<*>? =
        when (adPlacementType) {
            AdPlacementType.SPLASH -> HBQQSplashAdLoader(context, adPlacement, adInfo)
            AdPlacementType.INTERSTITIAL -> HBQQInterstitialAdLoader(context, adPlacement, adInfo)
            AdPlacementType.REWARD_VIDEO -> HBQQRewardVideoAdLoader(context, adPlacement, adInfo)
            else -> null
        }
}
