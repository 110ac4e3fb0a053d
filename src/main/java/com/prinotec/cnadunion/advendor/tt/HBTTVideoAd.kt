package com.prinotec.cnadunion.advendor.tt

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.video.HBVideoAd

class HBTTVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val ad: TTFullScreenVideoAd) :
    HBVideoAd(adPlacement, adInfo, loadedTime)
