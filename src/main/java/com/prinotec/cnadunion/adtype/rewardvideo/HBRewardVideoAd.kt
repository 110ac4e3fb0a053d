package com.prinotec.cnadunion.adtype.rewardvideo

import android.app.Activity
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBRewardVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {

    /**
     * Every show ends in the listener's onAdClose, after onRewardVerify when the video earned its
     * reward, or in onAdFailed.
     */
    abstract fun show(listener: HBRewardVideoAdListener, activity: Activity)
}
