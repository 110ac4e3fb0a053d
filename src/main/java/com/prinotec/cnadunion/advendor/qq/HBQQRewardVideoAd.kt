package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.qq.e.ads.rewardvideo.RewardVideoAD
import java.lang.ref.WeakReference

/**
 * The SDK's events reach this ad through its loader; they go to the listener of show, and are
 * dropped before show.
 */
class HBQQRewardVideoAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    private val ad: RewardVideoAD,
    private val contextRef: WeakReference<Context>
) : HBRewardVideoAd(adPlacement, adInfo, loadedTime) {
    private var listener: HBRewardVideoAdListener? = null

    /**
     * The SDK object is bound to the activity it was loaded in.
     */
    override fun needAttachedActivity() = true

    override val attachedActivity: Activity?
        get() = contextRef.get() as? Activity

    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        this.listener = listener
        ad.showAD(activity)
    }

    fun onRewardVerify() {
        listener?.onRewardVerify()
    }

    fun onAdViewed() {
        HBQQAdHelper.lastShowAdTimes[adPlacement] = System.currentTimeMillis()
        listener?.onAdViewed()
    }

    fun onAdClicked() {
        listener?.onAdClicked()
    }

    fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    fun onAdClose() {
        listener?.onAdClose()
    }

    fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }
}
