/*
 * Handles a tap on the song red package. When the reward video placement is enabled, it shows a
 * toast and a reward video and requests the red package from the lambda passed to AdHelper.
 * Otherwise it requests the package at once.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import android.widget.Toast
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.modules.task.TaskId

class MusicRedPackageClickListener(private val listener: RefreshCurrentMusicInfoCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            Toast.makeText(listener.fragment.activity, "看视频领取红包中..", Toast.LENGTH_SHORT).show()
            AdHelper.showRewardVideoAd(
                listener.fragment.activity, TaskId.MUSIC_RED_PACKAGE.idName,
                Constants.adPlacementRewardVideo
            ) {
                listener.fragment.getRedPackage()
            }
        } else {
            listener.fragment.getRedPackage()
        }
        // Logged on every tap, in both branches.
        HBAnalytics.logEvent(listener.fragment.activity, "get_music_red_package", "get_music_red_package")
    }
}
