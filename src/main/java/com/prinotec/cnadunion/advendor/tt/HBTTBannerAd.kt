package com.prinotec.cnadunion.advendor.tt

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.banner.HBBannerAd

class HBTTBannerAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val ad: TTNativeExpressAd) :
    HBBannerAd(adPlacement, adInfo, loadedTime)
