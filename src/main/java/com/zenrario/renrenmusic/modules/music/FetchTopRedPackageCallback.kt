/*
 * Handles the server reply when a top red package is claimed. A non-zero code shows the server
 * message. Otherwise the reward fields are read, the user's cash and coin totals are updated, a
 * GET_RED_PACKAGE alert is shown and the top red package list is reloaded.
 */
package com.zenrario.renrenmusic.modules.music

import android.widget.Toast
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import org.json.JSONObject

class FetchTopRedPackageCallback(private val adapter: MusicFragment.RedPackageAdapter) :
    BaseCallback() {
    override fun onResponseSucceed(data: ResultData) {
        if (data.code != 0) {
            Toast.makeText(adapter.fragment.activity, data.msg, Toast.LENGTH_SHORT).show()
            return
        }
        // Assumes the payload is a JSONObject; the opt getters return defaults for missing keys
        // instead of throwing.
        val jsonObject = data.data as JSONObject
        val rewardType = jsonObject.optInt("rewardType")
        val reward = jsonObject.optString("reward")
        val multiple = jsonObject.optString("multiple")
        UserInfoManager.userInfo.totalCash = jsonObject.optString("userTotalCash")
        UserInfoManager.userInfo.totalCoins = jsonObject.optInt("userTotalCoins")
        val isShowVideo = jsonObject.optInt("isShowVideo")
        val dialog =
            CustomAlert(
                adapter.fragment.activity, CustomAlertType.GET_RED_PACKAGE, rewardType, reward,
                multiple = multiple, isShowVideo = isShowVideo
            )
        dialog.ownerActivity = adapter.fragment.activity
        adapter.fragment.activity.showDialog(dialog)
        adapter.fragment.refreshTopTenPackage()
    }
}
