/*
 * Handles a tap on one music answer option. With no energy left, it offers a reward video in
 * exchange for energy; otherwise it plays a short press animation on the name text and then
 * submits the chosen name. The server reply loads the next remote track, updates the shared user
 * totals in UserInfoManager, logs a right or wrong result, and shows a result dialog whose buttons
 * lead to adapter.showVideoAction or to a fragment refresh. The submit is made only from
 * onAnimationEnd, so it always follows the 250 ms animation.
 */
package com.zenrario.renrenmusic.modules.music

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.Toast

import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.MusicInfoChangedEvent
import com.zenrario.renrenmusic.modules.task.TaskId
import com.zenrario.renrenmusic.modules.task.TaskType
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData

import org.greenrobot.eventbus.EventBus

import org.json.JSONObject

class MusicAnswerClickListener(
        private val adapter: MusicFragment.MusicAnswerAdapter,
        private val holder: MusicFragment.MusicAnswerAdapter.ViewHolder,
        private val musicData: MusicFragment.MusicData
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Zero or negative energy blocks answering, and every path through this branch returns, so
        // no answer is submitted from it.
        if (adapter.fragment.energyCount <= 0) {
            // Without an enabled reward-video placement there is no way to exchange for energy, so
            // only a toast is shown.
            if (!HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                Toast.makeText(adapter.fragment.activity, "能量已用完，过会再来猜歌吧~", Toast.LENGTH_SHORT).show()
                return
            }
            val exchangeAlert = EnergyNotEnoughAlert(adapter.fragment.activity, adapter.fragment.energyCountPerVideo)
            // The exchange request runs only after the user confirms this alert and the reward
            // video callback fires; a reply code of 0 then refreshes the current music info.
            exchangeAlert.confirmLayoutClickedListener = {
                AdHelper.showRewardVideoAd(adapter.fragment.activity, "exchange_energy", Constants.adPlacementRewardVideo) {
                    MusicRequestHelper.exchangeEnergy(object : BaseCallback() {
                        override fun onResponseSucceed(data: ResultData) {
                            if (data.code == 0) {
                                adapter.fragment.refreshCurrentMusicInfo()
                            }
                        }
                    })
                }
            }
            adapter.fragment.activity.showDialog(exchangeAlert)
            return
        }

        // These keyframes shrink the name text to 90% and back: over the 250 ms run it passes 0.9
        // and returns to full size at 1.0.
        val scaleDetails = floatArrayOf(1.0f, 0.9f, 1.0f)
        val valueAnimator = ValueAnimator.ofFloat(*scaleDetails)
        valueAnimator.addUpdateListener {
            holder.musicNameTextView.scaleX = it.animatedValue as Float
            holder.musicNameTextView.scaleY = it.animatedValue as Float
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // The selected background is applied 60 ms after the animation ends, through the
                // view's message queue.
                holder.musicNameTextView.postDelayed({
                    holder.musicNameTextView.setBackgroundResource(R.drawable.bg_music_button_selected1)
                }, 60)
                // Submits the chosen name against the fragment's current musicId, tagged with the
                // MUSIC task id and task type.
                MusicRequestHelper.commitMusicAnswer(adapter.fragment.musicId, musicData.name, TaskId.MUSIC.value, TaskType.MUSIC.value, object : BaseCallback() {
                    override fun onResponseSucceed(data: ResultData) {
                        // A non-zero code stops here with the server message, so the selected
                        // background stays set and no dialog or track change follows.
                        if (data.code != 0) {
                            Toast.makeText(adapter.fragment.activity, data.msg, Toast.LENGTH_SHORT).show()
                            return
                        }
                        // The payload must be a JSONObject; any other type makes this cast throw.
                        val dataObj = data.data as JSONObject
                        val nextMusicUrl = dataObj.optString("nextMusicUrl")
                        // The next track is loaded and then immediately paused.
                        MusicHelper.updateRemoteMusic(adapter.fragment.activity, nextMusicUrl)
                        MusicHelper.pauseRemoteMusic()
                        // Only 1 counts as correct; any other value, including a missing key
                        // (where optInt yields 0), takes the wrong-answer path.
                        val isRight = dataObj.optInt("isRight")
                        if (isRight == 1) {
                            // Only a correct answer posts MusicInfoChangedEvent to EventBus
                            // subscribers.
                            EventBus.getDefault().post(MusicInfoChangedEvent())
                            HBAnalytics.logEvent(adapter.fragment.activity, "music_selected", "music_selected", "right")
                        } else {
                            HBAnalytics.logEvent(adapter.fragment.activity, "music_selected", "music_selected", "wrong")
                        }
                        var rewardType = dataObj.optInt("rewardType")
                        var rewardCount = dataObj.optString("reward")
                        val currentBonusRate = dataObj.optString("currentBonusRate")
                        val normalReward = dataObj.optString("baseReward")
                        val bonusReward = dataObj.optString("bonusReward")
                        val todayCorrectCount = dataObj.optInt("todayGuessMusicCorrects")
                        // These writes change the shared user totals before any dialog is shown.
                        UserInfoManager.userInfo.totalCash = dataObj.optString("userTotalCash")
                        UserInfoManager.userInfo.totalCoins = dataObj.optInt("userTotalCoins")
                        val multiple = dataObj.optString("multiple")
                        // When isShowVideo is 1 and a reward-video placement is enabled, the
                        // cancel button takes the video path instead of the plain refresh.
                        val isShowVideo = dataObj.optInt("isShowVideo")
                        if (isRight == 1) {
                            val alert = GuessMusicRightAlert(adapter.fragment.activity, rewardType, rewardCount, multiple,
                                    todayCorrectCount, currentBonusRate, normalReward, bonusReward)
                            // On cancel, a correct result either goes to the video path or starts
                            // the reward animation for rewardType and refreshes; the confirm
                            // button below always takes the video path.
                            alert.cancelTextViewClickedListener = {
                                if (isShowVideo == 1 && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                                    adapter.showVideoAction(isRight)
                                } else {
                                    adapter.fragment.startGetRewardAnim(rewardType)
                                    adapter.fragment.refreshCurrentMusicInfo()
                                }
                            }
                            alert.confirmLayoutClickedListener = {
                                adapter.showVideoAction(isRight)
                            }
                            // The owner activity is set before the dialog is passed to the
                            // activity's showDialog.
                            alert.setOwnerActivity(adapter.fragment.activity)
                            adapter.fragment.activity.showDialog(alert)
                        } else {
                            // A wrong answer passes fragment.targetOffset as targetRedPackageOffset, and
                            // dismissing it starts no reward animation.
                            val alert = CustomAlert(adapter.fragment.activity, CustomAlertType.GUESS_MUSIC,
                                    rewardType, rewardCount, isRight = isRight,
                                    targetRedPackageOffset = adapter.fragment.targetOffset, multiple = multiple)
                            alert.cancelTextViewClickedListener = {
                                if (isShowVideo == 1 && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                                    adapter.showVideoAction(isRight)
                                } else {
                                    adapter.fragment.refreshCurrentMusicInfo()
                                }
                            }
                            // For a wrong answer, confirm also calls showVideoAction, passing the
                            // non-1 isRight value.
                            alert.confirmLayoutClickedListener = {
                                adapter.showVideoAction(isRight)
                            }
                            alert.setOwnerActivity(adapter.fragment.activity)
                            adapter.fragment.activity.showDialog(alert)
                        }
                    }
                })
            }
        })
        // Duration and start come last, after both listeners are attached, so the end listener is
        // in place for this run.
        valueAnimator.duration = 250
        valueAnimator.start()
    }
}
