package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAdLoader

object HBTTAdHelper {
    /**
     * When an ad of each placement was last shown, written by the TT ads as they show.
     */
    val lastShowAdTimes = mutableMapOf<String, Long>()

    fun init(context: Context, appId: String) {
        TTAdSdk.init(context, TTAdConfig.Builder().appId(appId).build())
    }

    /**
     * Null until the SDK has been initialised.
     */
    fun createAdNative(context: Context): TTAdNative? = TTAdSdk.getAdManager()?.createAdNative(context)

    fun getLastShowAdTime(adPlacement: String) = lastShowAdTimes[adPlacement] ?: 0L

    fun getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<*>? =
        when (adPlacementType) {
            AdPlacementType.SPLASH -> HBTTSplashAdLoader(context, adPlacement, adInfo)
            AdPlacementType.BANNER -> HBTTBannerAdLoader(context, adPlacement, adInfo)
            AdPlacementType.INTERSTITIAL -> HBTTInterstitialAdLoader(context, adPlacement, adInfo)
            AdPlacementType.REWARD_VIDEO -> HBTTRewardVideoAdLoader(context, adPlacement, adInfo)
            AdPlacementType.EXPRESS -> HBTTExpressAdLoader(context, adPlacement, adInfo)
            AdPlacementType.VIDEO -> HBTTVideoAdLoader(context, adPlacement, adInfo)
        }
}
