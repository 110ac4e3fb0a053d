/*
 * Fills MusicFragment's views from a successful response: counters, the progress bar, red packet
 * state, answers, the remote track, energy and the bonus display. It also writes fields on the
 * fragment that its other code reads, such as targetOffset, musicDataList, musicId, the energy
 * values and energyCountDownTimer. Answers, music, energy and bonus are updated only when "music"
 * and its "answerList" are both present. The remote track is always loaded through MusicHelper but
 * is started only while the fragment is resumed and visible.
 */
package com.zenrario.renrenmusic.modules.music

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.view.StrokeTextView
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData

import org.json.JSONObject

class RefreshCurrentMusicInfoCallback(val fragment: MusicFragment): BaseCallback() {

    override fun onResponseSucceed(data: ResultData) {
        // An answer that arrives after the view is gone has nothing to show.
        if (fragment.view == null) return
        // The cast throws if data is not a JSONObject; each optInt below yields 0 for a missing
        // key.
        val resultObject = data.data as JSONObject
        // 正确首数
        var successNum = resultObject.optInt("successNum")
        fragment.requireView().findViewById<TextView>(R.id.musicRightNumTextView).text = successNum.toString()
        // 第几首
        val pointNum = resultObject.optInt("pointNum")
        fragment.requireView().findViewById<TextView>(R.id.musicIndexTextView).text = "第${pointNum}首"
        // 连续猜对
        val todayGuessMusicCorrects = resultObject.optInt("todayGuessMusicCorrects")
        fragment.requireView().findViewById<TextView>(R.id.continueGuessRightTextView).text = "连续猜对x$todayGuessMusicCorrects"
        // 进度条
        val target = resultObject.optInt("target")
        // Clamp: successNum 12 with target 10 shows "10/10" and a full bar.
        if (successNum > target) {
            successNum = target
        }
        val progressText = "$successNum/$target"
        val progressSpan = SpannableString(progressText)
        // Colors just the digits of successNum: "7/10" colors the range 0 to 1, that is "7".
        progressSpan.setSpan(ForegroundColorSpan(Color.parseColor("#FF524C")), 0, successNum.toString().count(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        fragment.requireView().findViewById<TextView>(R.id.progressTextView).text = progressSpan
        // 7 of 10 gives 70; with target 0, successNum clamps to 0, 0f/0 is NaN, and NaN.toInt() is
        // 0.
        fragment.requireView().findViewById<ProgressBar>(R.id.musicPlayProgressBar).progress = (successNum.toFloat() / target * 100).toInt()
        // 多少首可领取红包
        fragment.targetOffset = resultObject.optInt("targetOffset")
        // The locked state needs a nonzero offset and a count below target; otherwise the packet
        // is claimable and animated.
        if (fragment.targetOffset != 0 && successNum < target) {
            val content = "继续猜对${fragment.targetOffset}首歌曲，即可领取红包~"
            val span = SpannableString(content)
            // The span starts after the 4-character prefix and ends after the offset digits:
            // offset 3 covers 4 to 5.
            span.setSpan(ForegroundColorSpan(Color.parseColor("#FF524C")), "继续猜对".count(), "继续猜对${fragment.targetOffset}".count(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(AbsoluteSizeSpan(11, true), "继续猜对".count(), "继续猜对${fragment.targetOffset}".count(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            fragment.requireView().findViewById<TextView>(R.id.musicPlayTextView).text = span
            // Both click listeners receive this callback, not the fragment.
            fragment.requireView().findViewById<ImageView>(R.id.musicRedPackage).setOnClickListener(LockedMusicRedPackageClickListener(this))
            fragment.stopMusicRedPackageAnim()
        } else {
            fragment.requireView().findViewById<TextView>(R.id.musicPlayTextView).text = "恭喜您~可以领取红包啦~"
            fragment.requireView().findViewById<ImageView>(R.id.musicRedPackage).setOnClickListener(MusicRedPackageClickListener(this))
            fragment.startMusicRedPackageAnim()
        }
        val music = resultObject.optJSONObject("music")
        if (music != null) {
            val answerList = music.optJSONArray("answerList")
            if (answerList != null) {
                // A default of -1 marks no answer as correct when the index is missing.
                val answerIndex = music.optInt("answerIndex", -1)
                // 是否开启引导
                fragment.isOpenGuide = resultObject.optInt("isOpenGuide", 0)
                // 答案列表
                fragment.musicDataList.clear()
                val length = answerList.length()
                for (i in 0 until  length) {
                    // Each entry holds the answer text, whether its index equals answerIndex, and
                    // false.
                    fragment.musicDataList.add(MusicFragment.MusicData(answerList.optString(i), answerIndex == i, false))
                }
                fragment.adapter.notifyDataSetChanged()
                val musicUrl = music.optString("musicUrl")
                // An unchanged URL is ignored by updateRemoteMusic, so a refresh with the same
                // track keeps playing.
                MusicHelper.updateRemoteMusic(fragment.requireActivity(), musicUrl)
                if (fragment.isResumed && fragment.isVisible) {
                    // If the player is still preparing, this only records the wish to play; the
                    // prepared listener starts it.
                    MusicHelper.startRemoteMusic()
                }
                fragment.musicId = music.optInt("id")
                // 能量恢复倒计时（剩余秒数）
                fragment.recoveryEnergyRestTime = resultObject.optInt("recoveryEnergyRestTime")
                // 体力每次恢复的数量
                fragment.energyCountPerVideo = resultObject.optInt("energyCountPerVideo")
                // 体力是否已回满 1：是
                fragment.isEnergyFull = resultObject.optInt("isEnergyFull")
                // 能量值
                fragment.energyCount = resultObject.optInt("energyCount")
                // Any running timer is cancelled in both branches, so at most one countdown is
                // active.
                if (fragment.isEnergyFull == 1) {
                    fragment.energyCountDownTimer?.cancel()
                    fragment.view?.findViewById<TextView>(R.id.energyDescTextView)?.text = "已满"
                } else {
                    fragment.energyCountDownTimer?.cancel()
                    // Seconds become milliseconds with a tick each second: 90 gives 90000 ms.
                    fragment.energyCountDownTimer = EnergyCountDownTimer(this, (fragment.recoveryEnergyRestTime * 1000).toLong(), 1000)
                    fragment.energyCountDownTimer?.start()
                }
                fragment.view?.findViewById<LottieAnimationView>(R.id.topEnergyAnimationView)?.playAnimation()
                fragment.view?.findViewById<StrokeTextView>(R.id.energyCountTextView)?.text = " ${fragment.energyCount} "
                // 分红金额与进度
                val divideCash = resultObject.optString("divideCash")
                // divideCash is shown as received, after the currency sign.
                fragment.view?.findViewById<TextView>(R.id.shareBonusTextView)?.text = "￥$divideCash"
                val divideProgress = resultObject.optString("divideProgress")
                // divideProgress arrives as a string. The bar truncates it ("45.8" gives 45),
                // while the text keeps "45.8%". An absent or empty value leaves the bar at 0.
                fragment.view?.findViewById<ProgressBar>(R.id.shareBonusProgressBar)?.progress = (divideProgress.toFloatOrNull() ?: 0f).toInt()
                fragment.view?.findViewById<TextView>(R.id.shareBonusProgressTextView)?.text = "$divideProgress%"
            }
        }
    }
}
