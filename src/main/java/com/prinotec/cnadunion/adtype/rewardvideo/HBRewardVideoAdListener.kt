package com.prinotec.cnadunion.adtype.rewardvideo

interface HBRewardVideoAdListener {
    fun onAdViewed()

    fun onVideoComplete()

    fun onAdClicked()

    fun onAdFailed(message: String)

    fun onAdClose()

    fun onRewardVerify()
}
