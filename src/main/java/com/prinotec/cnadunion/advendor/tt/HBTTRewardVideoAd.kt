package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener

class HBTTRewardVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val ad: TTRewardVideoAd) :
    HBRewardVideoAd(adPlacement, adInfo, loadedTime) {

    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                HBTTAdHelper.lastShowAdTimes[adPlacement] = System.currentTimeMillis()
                listener.onAdViewed()
            }

            override fun onAdVideoBarClick() {
                listener.onAdClicked()
            }

            override fun onVideoComplete() {
                listener.onVideoComplete()
            }

            override fun onVideoError() {
                listener.onAdFailed("$adPlacement video error")
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                if (rewardVerify) {
                    listener.onRewardVerify()
                }
            }

            override fun onAdClose() {
                listener.onAdClose()
            }
        })
        ad.showRewardVideoAd(activity)
    }
}
