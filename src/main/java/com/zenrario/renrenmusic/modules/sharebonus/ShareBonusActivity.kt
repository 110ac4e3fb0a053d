/*
 * Shows the user's share-bonus status: unlocked progress toward the bonus, today's gain, the
 * participant count and list, and a watch-video task whose button also shows a countdown. onCreate
 * wires navigation and the video button, then calls refreshInfo, which fetches bonus info and
 * rebuilds the views from the JSON response. One shared timer field ties the parts together:
 * refreshInfo starts, replaces or clears the countdown, the button handler checks it before
 * offering an ad, and onDestroy cancels it. Both a reported video watch and the end of the
 * countdown call refreshInfo again.
 */
package com.zenrario.renrenmusic.modules.sharebonus

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.SingleTopIntent
import com.zenrario.renrenmusic.modules.share.ShareToFriendActivity
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.ShareBonusRequestHelper

import org.json.JSONObject

class ShareBonusActivity : BaseActivity() {
    @Keep
    data class ShareUserInfo(val nickname: String, val createdAt: String, val divideCash: String)

    /**
     * Read-only adapter over a fixed list; refreshInfo builds a new adapter for each response
     * instead of changing data, so no change notifications are sent.
     */
    class ShareUserAdapter(val data: List<ShareUserInfo>) :
        RecyclerView.Adapter<ShareUserAdapter.NormalViewHolder>() {

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: NormalViewHolder, position: Int) {
            holder.nickNameTextView.text = data[position].nickname
            holder.dateTextView.text = data[position].createdAt
            holder.shareTextView.text = data[position].divideCash
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalViewHolder {
            return NormalViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_share_bonus_user, parent, false)
            )
        }

        /**
         * Looks up its three text views once at creation, so binding a recycled row only sets
         * text.
         */
        class NormalViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val nickNameTextView: TextView = itemView.findViewById(R.id.nickNameTextView)
            val dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
            val shareTextView: TextView = itemView.findViewById(R.id.shareTextView)
        }
    }

    /**
     * The single countdown shared by refreshInfo, the button handler, onFinish and onDestroy;
     * keeping one instance lets a new response cancel the old countdown before starting another.
     */
    private var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_bonus)
        findViewById<TextView>(R.id.knowMoreTextView).setOnClickListener {
            startActivity(
                SingleTopIntent(
                    this,
                    ShareBonusKnowMoreActivity::class.java
                )
            )
        }
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.unluckAction1).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.unluckAction2).setOnClickListener {
            // A non-null timer means a countdown is running. onFinish or refreshInfo's response
            // clears it, so taps are blocked only while the countdown runs.
            if (timer != null) {
                Toast.makeText(this, "倒计时进行中，过会再来吧~", Toast.LENGTH_SHORT).show()
            } else {
                // The server is told about the watch only inside this lambda, and a successful
                // report reloads the screen so the counts and countdown come from the server.
                AdHelper.showRewardVideoAd(this, "showVideo", Constants.adPlacementRewardVideo) {
                    ShareBonusRequestHelper.increaseDivideProgressByWatchVideo(object :
                        BaseCallback() {
                        override fun onResponseSucceed(data: ResultData) {
                            refreshInfo()
                        }
                    })
                }
            }
        }
        findViewById<TextView>(R.id.unluckAction3).setOnClickListener {
            startActivity(
                SingleTopIntent(
                    this,
                    ShareToFriendActivity::class.java
                )
            )
        }
        // Initial load; every view keeps its layout default until this response arrives.
        refreshInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks, so onTick and onFinish no longer write views or start another
        // request after the activity is gone.
        timer?.cancel()
    }

    /**
     * Called from onCreate, after a reported video watch and when the countdown ends; each call
     * overwrites whatever fields the response contains.
     */
    private fun refreshInfo() {
        ShareBonusRequestHelper.getShareBonusInfo(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // A refused request changes nothing on screen.
                if (data.code != 0) {
                    return
                }
                // The cast requires a successful response to carry a JSONObject; any other type
                // throws ClassCastException here.
                val json = data.data as JSONObject
                val divideCash = json.optString("divideCash")
                findViewById<TextView>(R.id.shareMoneyTextView).text = divideCash
                val todayDivideProgressIncr = json.optString("todayDivideProgressIncr")
                findViewById<TextView>(R.id.todayGetProgressTextView).text =
                    "今日获取进度$todayDivideProgressIncr%"
                val divideProgress = json.optString("divideProgress")
                // With divideProgress "45" the text is 已解锁45%, 达到100%后即可分红; the first span covers
                // indexes 3 to 6 ("45%", after the three-character prefix) and the second covers
                // 10 to 14 ("100%"), which is why both offsets add the progress length.
                val spannableString: SpannableString = SpannableString(
                    "已解锁" + divideProgress + "%, 达到100%后即可分红"
                )
                // Highlight the progress value and the "100%" target
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF333333")), 3, 4 + divideProgress.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor("#FF333333")
                    ),
                    8 + divideProgress.length,
                    12 + divideProgress.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.shareBonusProgressTextView).text = spannableString
                // Cloned once before animating, so each frame only changes the coin view's bias on
                // this copy and reapplies it.
                val constraintSet = ConstraintSet()
                constraintSet.clone(findViewById<ConstraintLayout>(R.id.constraintLayout))
                // toFloat needs divideProgress to be numeric text, otherwise it throws
                // NumberFormatException; the value is a percentage, so "45" animates from 0 to
                // 0.45.
                val valueAnimator = ValueAnimator.ofFloat(0f, divideProgress.toFloat() / 100)
                // For "45", each frame sets the bar to floatValue * 100 (ending at 45) and the
                // horizontal bias of flyCoinsAnimationView to the same fraction, so the view moves
                // along with the bar.
                valueAnimator.addUpdateListener {
                    val floatValue = it.animatedValue as Float
                    findViewById<ProgressBar>(R.id.shareBonusProgressBar).progress =
                        (floatValue * 100).toInt()
                    constraintSet.setHorizontalBias(R.id.flyCoinsAnimationView, floatValue)
                    constraintSet.applyTo(findViewById(R.id.constraintLayout))
                }
                valueAnimator.duration = 1000
                valueAnimator.start()

                // optInt gives 0 when the key is missing or not a number.
                val divideUserNum = json.optInt("divideUserNum")
                val spannableString2 = SpannableString(
                    "已有" + divideUserNum + "人解锁歌王参与分红啦"
                )
                // With 128 users the text is 已有128人解锁歌王参与分红啦, and the span from 2 to 5 colors only
                // the digits after the two-character prefix.
                spannableString2.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF333333")), 2,
                    2 + divideUserNum.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.joinShareMoneyUserNumberTextView).text =
                    spannableString2
                // When the array is absent the previous list stays on screen; otherwise a new
                // layout manager and adapter replace the old ones.
                val divideUserList = json.optJSONArray("divideUserList")
                divideUserList?.let {
                    val shareUserList: List<ShareUserInfo> = Gson().fromJson(
                        it.toString(),
                        object : TypeToken<List<ShareUserInfo?>?>() {}.type
                    )
                    findViewById<RecyclerView>(R.id.shareUserRecyclerView).layoutManager =
                        LinearLayoutManager(this@ShareBonusActivity)
                    findViewById<RecyclerView>(R.id.shareUserRecyclerView).adapter =
                        ShareUserAdapter(shareUserList)
                }
                // Without a videoTask object, the task text, bar, button and timer keep their
                // previous state.
                val videoTask = json.optJSONObject("videoTask")
                videoTask?.let { task ->
                    val watchVideoUpCount = task.optInt("watchVideoUpCount")
                    val watchedCount = task.optInt("watchedCount")
                    val watchVideoRestTime = task.optInt("watchVideoRestTime")
                    findViewById<TextView>(R.id.taskProgressTextView).text =
                        "$watchedCount/$watchVideoUpCount"
                    // Example: 2 of 5 watched gives 40; when watchVideoUpCount is 0 the float
                    // division yields NaN, and toInt turns that into 0.
                    findViewById<ProgressBar>(R.id.taskProgressBar).progress =
                        ((watchedCount.toFloat() / watchVideoUpCount) * 100).toInt()
                    // There are three states: all videos watched shows the finished label and
                    // drops the countdown; a rest time of 0 means a video may be watched now;
                    // otherwise a countdown runs for watchVideoRestTime seconds.
                    if (watchVideoUpCount == watchedCount) {
                        findViewById<TextView>(R.id.unluckAction2).text = "已完成"
                        findViewById<TextView>(R.id.unluckAction2).setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                        timer?.cancel()
                        timer = null
                    } else {
                        if (watchVideoRestTime == 0) {
                            findViewById<TextView>(R.id.unluckAction2).text = "看视频"
                            timer?.cancel()
                            timer = null
                        } else {
                            // Cancels any running countdown first, so two timers never write to
                            // the button.
                            timer?.cancel()
                            // Count down until the next video can be watched, shown as m:ss
                            timer = object : CountDownTimer(
                                (watchVideoRestTime * 1000).toLong(),
                                1000
                            ) {
                                override fun onTick(millisUntilFinished: Long) {
                                    // Example: 125000 ms left gives 125000 / 60000 = 2 minutes and
                                    // 125 % 60 = 5 seconds, padded to "2:05"; the padding step
                                    // appends either the Int 0 or an empty string.
                                    val sec = millisUntilFinished / 1000 % 60
                                    findViewById<TextView>(R.id.unluckAction2).text =
                                        buildString {
                                            append(millisUntilFinished / 60000)
                                            append(':')
                                            append(if (sec < 10) 0 else "")
                                            append(sec)
                                        }
                                }

                                override fun onFinish() {
                                    // Taps are allowed again; the server decides the next state.
                                    timer = null
                                    refreshInfo()
                                }
                            }
                            timer?.start()
                        }
                    }
                }
            }

        })
    }
}
