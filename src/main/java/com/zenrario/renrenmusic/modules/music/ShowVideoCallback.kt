/*
 * Handles the server reply after a reward video. On code 0 it reads the reward, updates the shared
 * user cash and coin totals, and shows a DOUBLE_REWARD dialog whose confirm starts the reward
 * animation; a non-zero code only shows the server message.
 */
package com.zenrario.renrenmusic.modules.music

import android.widget.Toast

import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData

import org.json.JSONObject

class ShowVideoCallback(private val fragment: MusicFragment) : BaseCallback() {
    override fun onResponseSucceed(data: ResultData) {
        if (data.code != 0) {
            Toast.makeText(fragment.activity, data.msg, Toast.LENGTH_SHORT).show()
            return
        }
        val dataObj = data.data as JSONObject
        val rewardType = dataObj.optInt("rewardType")
        val rewardCount = dataObj.optString("reward")
        UserInfoManager.userInfo.totalCash = dataObj.optString("userTotalCash")
        UserInfoManager.userInfo.totalCoins = dataObj.optInt("userTotalCoins")
        val alert = CustomAlert(fragment.activity, CustomAlertType.DOUBLE_REWARD,
                rewardType, rewardCount)
        alert.setOwnerActivity(fragment.activity)
        alert.confirmLayoutClickedListener = {
            fragment.startGetRewardAnim(rewardType)
        }
        fragment.activity.showDialog(alert)
        // This refresh runs right after the dialog is shown, without waiting for confirm.
        fragment.refreshCurrentMusicInfo()
    }
}
