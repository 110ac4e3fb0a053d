/*
 * A side panel that slides between a narrow floating tab and an expanded ranking card, and fills
 * both with the user's ranking data fetched from the server. A tap on the floating card opens the
 * panel and a tap on the close view collapses it. Each change runs a 260 ms animator that moves
 * translationX and cross-fades the two groups of child views. The shared status field makes taps
 * made during an animation do nothing. requestUserRankPanel parses the response with Gson, loads
 * the avatar into both image views, builds the highlighted rank and bonus lines, and sets up the
 * withdraw button from the bonus status.
 */
package com.zenrario.renrenmusic.modules.rank

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData

import kotlinx.android.synthetic.main.layout_rank_info.view.*

class RankInfoView : FrameLayout {
    // Only the two click listeners read this, and they act only in CLOSED or OPENED. Taps while
    // OPENING or CLOSING are therefore dropped. It starts as CLOSED, so the first tap on the
    // floating card is the one that opens the panel.
    var status: Status = Status.CLOSED
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The layout's children must be inflated into this view before the listeners below are
        // set, because the synthetic view properties are looked up among these children.
        inflate(context, R.layout.layout_rank_info, this)
        floatCardView.setOnClickListener {
            if (status == Status.CLOSED) {
                openCardView()
            }
        }
        closeView.setOnClickListener {
            if (status == Status.OPENED) {
                closeCardView()
            }
        }
    }

    private fun closeCardView() {
        // Status changes before the animator starts, so a second tap on the close view during the
        // animation fails the OPENED check.
        status = Status.CLOSING
        val floatWidth = HBDisplayUtil.dp2Px(context, 12f)
        val expandWidth = HBDisplayUtil.dp2Px(context, 194f)
        ValueAnimator.ofFloat(0f, 1f).also { animator ->
            animator.duration = 260
            animator.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Float
                // The view moves from -12dp at value 0 to -206dp at value 1, for example -109dp at
                // 0.5. These are exactly the end points of openCardView in reverse order.
                translationX = -floatWidth - animatedValue * expandWidth
                closeView.alpha = 1 - animatedValue
                closeImageView.alpha = 1 - animatedValue
                floatCardView.alpha = animatedValue
                floatUserLogoImageView.alpha = animatedValue
                floatUserNumTextView.alpha = animatedValue
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The floating views become visible at the start so they can fade in from
                    // alpha 0. The close views are hidden only at the end, once their fade-out is
                    // done.
                    floatCardView.visibility = View.VISIBLE
                    floatUserLogoImageView.visibility = View.VISIBLE
                    floatUserNumTextView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    status = Status.CLOSED
                    closeView.visibility = View.INVISIBLE
                    closeImageView.visibility = View.INVISIBLE
                }
            })
        }.start()
    }

    private fun openCardView() {
        // OPENING blocks further taps on the floating card until onAnimationEnd sets OPENED.
        status = Status.OPENING
        val floatWidth = HBDisplayUtil.dp2Px(context, 206f)
        val expandWidth = HBDisplayUtil.dp2Px(context, 194f)
        ValueAnimator.ofFloat(0f, 1f).also { animator ->
            animator.duration = 260
            animator.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Float
                // The view moves from -206dp at value 0 to -12dp at value 1, so the panel slides
                // right by the 194dp expand width.
                translationX = -floatWidth + expandWidth * animatedValue
                floatCardView.alpha = 1 - animatedValue
                floatUserLogoImageView.alpha = 1 - animatedValue
                floatUserNumTextView.alpha = 1 - animatedValue
                closeView.alpha = animatedValue
                closeImageView.alpha = animatedValue
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The close views must be visible before their alpha rises from 0. The
                    // floating views stay visible until the end so their fade-out can be seen.
                    closeView.visibility = View.VISIBLE
                    closeImageView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    status = Status.OPENED
                    floatCardView.visibility = View.INVISIBLE
                    floatUserLogoImageView.visibility = View.INVISIBLE
                    floatUserNumTextView.visibility = View.INVISIBLE
                }
            })
        }.start()
    }


    // The activity is used only by the withdraw button's click handler. Each call sets every label
    // again, so the panel can be refreshed by calling this again.
    fun requestUserRankPanel(activity: MainActivity) {
        MusicRequestHelper.getUserRankPanel(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // The response's data is turned into a string and parsed into UserRankInfo. All
                // the fields read below come from this object.
                val userRankInfo =
                    Gson().fromJson(resultData.data.toString(), UserRankInfo::class.java)
                userNameTextView.text = userRankInfo.nickName
                // The 19dp corner radius is converted to pixels and cut down to an Int. The same
                // options are used for both avatar loads, so the expanded avatar and the floating
                // avatar look the same.
                val requestOptions =
                    RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(context, 19f).toInt()))
                Glide.with(context).load(userRankInfo.avatar)
                    .apply(requestOptions)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(userLogoImageView)
                Glide.with(context).load(userRankInfo.avatar)
                    .apply(requestOptions)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(floatUserLogoImageView)
                // A rank of 10000 or more is shown as unranked on both rank labels, and the day
                // line shows no bonus.
                if (userRankInfo.todayGuessMusicRank >= 10000) {
                    userNumTextView.text = "未上榜"
                    floatUserNumTextView.text = "未上榜"
                    currentDayRankTextView.text = "未上榜，继续努力吧~"
                } else {
                    userNumTextView.text = "第${userRankInfo.todayGuessMusicRank}名"
                    floatUserNumTextView.text = "第${userRankInfo.todayGuessMusicRank}名"
                    val text = "第${userRankInfo.todayGuessMusicRank}名，明日可领取${userRankInfo.todayBonus}元~"
                    val spannableString = SpannableString(text)
                    val foregroundColorSpan =
                        ForegroundColorSpan(Color.parseColor("#FFFFE49D"))
                    // The span starts at index 1, after the single leading character, and covers
                    // only the rank digits. For rank 37 the text starts "第37名", so the span covers
                    // indices 1 to 3.
                    spannableString.setSpan(
                        foregroundColorSpan,
                        1,
                        1 + "${userRankInfo.todayGuessMusicRank}".length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val foregroundColorSpan2 =
                        ForegroundColorSpan(Color.parseColor("#FFFFE49D"))
                    // The bonus span starts at the length of the prefix up to and including "领取".
                    // For rank 37 that prefix has 10 characters, so a bonus of "1.5" is colored
                    // over indices 10 to 13. The bonus is treated as a string, so its length is
                    // counted in characters.
                    spannableString.setSpan(
                        foregroundColorSpan2,
                        "第${userRankInfo.todayGuessMusicRank}名，明日可领取".length,
                        "第${userRankInfo.todayGuessMusicRank}名，明日可领取".length + userRankInfo.todayBonus.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    currentDayRankTextView.text = spannableString
                }


                // Rank 1 has nobody above it, so it gets a fixed line instead of the distance
                // text.
                if (userRankInfo.todayGuessMusicRank == 1) {
                    userDistanceTextView.text = "太棒了，猜歌达人就是你~"
                } else {
                    // Names shorter than 5 characters are kept as they are. Longer ones keep
                    // characters 0 to 2 and gain "..", so "abcdefg" becomes "abc..".
                    val nextUserName = if (userRankInfo.nextUserName.length < 5) {
                        userRankInfo.nextUserName
                    } else {
                        (userRankInfo.nextUserName.subSequence(0..2)).toString() + ".."
                    }
                    val text =
                        "距离上一名${nextUserName}还有${userRankInfo.musicNumFarAwayNextUser}首歌"
                    val spannableString = SpannableString(text)
                    val foregroundColorSpan =
                        ForegroundColorSpan(Color.parseColor("#FFFFE49D"))
                    // Only the song count is colored. The span starts at the length of the text
                    // before it, so it moves correctly with shortened names of any length.
                    spannableString.setSpan(
                        foregroundColorSpan,
                        "距离上一名${nextUserName}还有".length,
                        "距离上一名${nextUserName}还有".length + "${userRankInfo.musicNumFarAwayNextUser}".length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    userDistanceTextView.text = spannableString
                }

                // The same 10000 threshold as today's rank decides whether yesterday counts as
                // unranked.
                if (userRankInfo.yesterdayRank >= 10000) {
                    lastDayRankTextView.text = "未上榜，未获得现金奖励"
                } else {
                    val text = "第${userRankInfo.yesterdayRank}名，获得${userRankInfo.yesterdayBonus}元"
                    val spannableString = SpannableString(text)
                    val foregroundColorSpan =
                        ForegroundColorSpan(Color.parseColor("#FFFFE49D"))
                    // The spans use the same index method as today's line, with "获得" in place of
                    // the longer phrase before the bonus.
                    spannableString.setSpan(
                        foregroundColorSpan,
                        1,
                        1 + "${userRankInfo.yesterdayRank}".length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    val foregroundColorSpan2 =
                        ForegroundColorSpan(Color.parseColor("#FFFFE49D"))
                    spannableString.setSpan(
                        foregroundColorSpan2,
                        "第${userRankInfo.yesterdayRank}名，获得".length,
                        "第${userRankInfo.yesterdayRank}名，获得".length + userRankInfo.yesterdayBonus.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    lastDayRankTextView.text = spannableString
                }

                // Any value other than 0 to 3 leaves the button as the previous call left it.
                when (userRankInfo.yesterdayBonusStatus) {
                    0 -> {
                        withdrawTextView.visibility = View.VISIBLE
                        withdrawTextView.text = "领取"
                        withdrawTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
                        // Status 0 is the only case that starts a withdrawal. It passes
                        // yesterday's bonus string and the constant 2 to the activity.
                        withdrawTextView.setOnClickListener {
                            activity.withdraw(userRankInfo.yesterdayBonus, 2)
                        }
                    }
                    // 已领取
                    1 -> {
                        withdrawTextView.visibility = View.VISIBLE
                        withdrawTextView.text = "已领取"
                        withdrawTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                        // The empty listener replaces any withdraw handler left from an earlier
                        // status-0 response, so a tap on this label does nothing.
                        withdrawTextView.setOnClickListener {

                        }
                    }
                    2 -> {
                        // The listener is reset here as well, so the hidden button keeps no old
                        // handler.
                        withdrawTextView.visibility = View.INVISIBLE
                        withdrawTextView.setOnClickListener {}
                    }
                    // 已申请
                    3 -> {
                        withdrawTextView.visibility = View.VISIBLE
                        withdrawTextView.text = "已申请"
                        withdrawTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                        withdrawTextView.setOnClickListener {

                        }
                    }
                }
            }
        })
    }

    // The two transitional values exist only so the click guards can reject taps while an
    // animation is running.
    enum class Status{
        OPENED, OPENING, CLOSED, CLOSING
    }

}
