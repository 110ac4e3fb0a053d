/*
 * Shows a rewarded video for an ad placement and decides whether a follow-up callback runs. Each
 * lifecycle step is logged to analytics. A disabled placement skips straight to the callback.
 * Otherwise an ad is loaded and shown, and a flag owned by that one load is set by the reward
 * event and read on close. Load or display failures still run the callback.
 */
package com.zenrario.renrenmusic

import android.widget.Toast
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics

object AdHelper {

    const val TAG = "AdHelper"

    fun showRewardVideoAd(activity: BaseActivity, action: String, adPlacement: String = Constants.adPlacementRewardVideo, actionListener: (() -> Unit)? = null) {
        // "load" is logged before the enable check, so a disabled placement records both "load"
        // and "disable".
        HBAnalytics.logEvent(activity, "ad", adPlacement, "load")

        if (!HBRewardVideoAdManager.isAdPlacementEnable(adPlacement)) {
            // 广告位不可用直接进行后续操作
            actionListener?.invoke()
            HBAnalytics.logEvent(activity, "ad", adPlacement, "disable")
            return
        }

        HBRewardVideoAdManager.loadAd(activity, adPlacement, object : HBAdLoadListener<HBRewardVideoAd> {
            override fun onSucceed(ad: HBRewardVideoAd) {
                // Each call gets its own flag, captured by the listener below, so a reward from
                // one showing cannot unlock another call's action.
                var isRewardVerify = false

                ad.show(
                    object : HBRewardVideoAdListener {
                        override fun onAdViewed() {
                            // Every event is logged twice: once under a vendor-specific category
                            // such as ad_<vendor name>, and once under the shared "ad" category
                            // for totals.
                            HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "viewed")
                            HBAnalytics.logEvent(activity, "ad", adPlacement, "viewed")
                        }

                        override fun onVideoComplete() {
                            HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "completed")
                            HBAnalytics.logEvent(activity, "ad", adPlacement, "completed")
                        }

                        override fun onAdClicked() {
                            HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "clicked")
                            HBAnalytics.logEvent(activity, "ad", adPlacement, "clicked")
                        }

                        override fun onAdFailed(message: String) {
                            // A display failure is treated like having no ad, so the user still
                            // gets the action instead of being blocked.
                            actionListener?.invoke()
                            HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "error")
                            HBAnalytics.logEvent(activity, "ad", adPlacement, "error")
                        }

                        override fun onAdClose() {
                            HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "closed")
                            HBAnalytics.logEvent(activity, "ad", adPlacement, "closed")

                            HBRewardVideoAdManager.preloadAd(activity, Constants.adPlacementRewardVideo) // 预加载下一个广告

                            // If onRewardVerify never fired before close, the action is withheld
                            // and a toast says only a fully watched video earns the reward.
                            if (isRewardVerify) {
                                actionListener?.invoke()
                            } else {
                                Toast.makeText(activity, "观看完整的视频才可以获得奖励哦~", Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onRewardVerify() {
                            isRewardVerify = true
                            HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "reward_verify")
                            HBAnalytics.logEvent(activity, "ad", adPlacement, "reward_verify")
                        }
                    },
                    activity
                )
            }

            // A load failure falls through to the action, as a disabled placement does; only the
            // shared category is logged because no ad exists to supply a vendor name.
            override fun onFailed(message: String) {
                actionListener?.invoke()
                HBAnalytics.logEvent(activity, "ad", adPlacement, "error")
            }
        })
    }
}
