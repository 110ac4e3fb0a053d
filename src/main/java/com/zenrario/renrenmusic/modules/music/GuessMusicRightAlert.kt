/*
 * Shows a non-cancelable full-width dialog after a correct guess, with the reward, the
 * breakthrough and streak bonuses, and an optional express ad. onCreate sizes the window, sets the
 * layout, attaches the button handlers and then calls guessMusicAction, which fills the texts and
 * picks one of two modes. If a video multiple is offered, the confirm button pulses and the cancel
 * text counts down for about three seconds before it becomes clickable. Otherwise only the cancel
 * text is shown, already clickable. The dismiss listener stops the animator, the ad and the timer.
 */
package com.zenrario.renrenmusic.modules.music

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.view.StrokeTextView

/**
 * rewardType 1 shows coins and any other value shows money with the 元 unit; the reward strings are
 * inserted into the texts as given, and an empty multiple hides the video offer.
 */
class GuessMusicRightAlert(context: Context,
                           val rewardType: Int,
                           val reward: String,
                           val multiple: String = "",
                           val continueGuessRightNum: Int,
                           val rewardAddPercent: String,
                           val breakthroughReward: String,
                           val continueRightReward: String) : HBAlertDialog(context) {
    companion object {
        const val TAG = "GuessMusicRightAlert"
    }

    /**
     * Each listener runs just before the dialog dismisses itself, so callers react to the chosen
     * button and need not close the dialog.
     */
    var confirmLayoutClickedListener: (() -> Unit)? = null
    var cancelTextViewClickedListener: (() -> Unit)? = null

    /**
     * Created only in the video-offer mode; it repeats forever, so the dismiss listener must
     * cancel it.
     */
    private var doubleCoinsButtonScaleAnimator: ValueAnimator? = null
    private var expressAd: HBExpressAd? = null

    /**
     * Needs the content view to be set already, since every step looks views up with findViewById.
     */
    private fun guessMusicAction() {
        MusicHelper.startSelectRightMusic(context)

        findViewById<TextView>(R.id.getRewardDescTextView).text = "闯关奖励增加${rewardAddPercent}"
        findViewById<StrokeTextView>(R.id.continueGuessRightCountTextView).text = "x${continueGuessRightNum} "

        if (rewardType == 1) {
            findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_music_coins)
            findViewById<TextView>(R.id.getRewardTextView).text = "+${reward}"
            val breakthroughDescriptionSpannable = SpannableString("闯关奖励${breakthroughReward}金币")
            // Both prefixes are four characters long, so the span starts at index 4 and covers
            // only the inserted value: for breakthroughReward "120" the text is "闯关奖励120金币" and
            // indices 4 to 7 colour just "120".
            breakthroughDescriptionSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#FFF18B38")),
                    4, 4 + breakthroughReward.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.breakthroughTextView).text = breakthroughDescriptionSpannable

            val continueRightDescriptionSpannable = SpannableString("连对加成${continueRightReward}金币")
            continueRightDescriptionSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#FFFF7878")),
                    4, 4 + continueRightReward.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.continueRightTextView).text = continueRightDescriptionSpannable
        } else {
            findViewById<ImageView>(R.id.rewardImageView).setImageResource(R.drawable.ic_me_money)
            findViewById<TextView>(R.id.getRewardTextView).text = "+${reward}元"
            val breakthroughDescriptionSpannable = SpannableString("闯关奖励${breakthroughReward}元")
            breakthroughDescriptionSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#FFF18B38")),
                    4, 4 + breakthroughReward.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.breakthroughTextView).text = breakthroughDescriptionSpannable

            val continueRightDescriptionSpannable = SpannableString("连对加成${continueRightReward}元")
            continueRightDescriptionSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#FFFF7878")),
                    4, 4 + continueRightReward.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.continueRightTextView).text = continueRightDescriptionSpannable
        }


        // The multiplied-reward button is offered only when the reward video placement is enabled
        // and a multiple was supplied; otherwise the dialog falls back to a single claim button.
        if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo) && multiple.isNotEmpty()) {
            findViewById<TextView>(R.id.confirmTextView).text = "看视频获${multiple}倍奖励"

            // Scales the confirm layout from 1.0 to 1.1 and back, taking 800 ms each way.
            doubleCoinsButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f)
            doubleCoinsButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
            doubleCoinsButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
            doubleCoinsButtonScaleAnimator?.duration = 800
            doubleCoinsButtonScaleAnimator?.addUpdateListener {
                findViewById<LinearLayout>(R.id.confirmLayout).scaleX = it.animatedValue as Float
                findViewById<LinearLayout>(R.id.confirmLayout).scaleY = it.animatedValue as Float
            }
            doubleCoinsButtonScaleAnimator?.start()

            // The cancel button stays disabled until the countdown finishes
            findViewById<TextView>(R.id.cancelTextView).isClickable = false
            // timer is a property, so it is already built when onCreate calls this method, even
            // though it is declared further down.
            timer.start()
        } else {
            findViewById<LinearLayout>(R.id.confirmLayout).visibility = View.GONE
            findViewById<TextView>(R.id.cancelTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cancelTextView).text = "领取奖励，开始下一首"
            findViewById<TextView>(R.id.cancelTextView).isClickable = true
        }
    }

    /**
     * The label shows millisUntilFinished / 1000 + 1, so starting at 2999 gives "3s", and 1999 and
     * 999 give "2s" and "1s"; starting at 3000 would briefly show "4s".
     */
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.cancelTextView).text = "${millisUntilFinished / 1000 + 1}s"
        }

        // Restores the claim text and makes the cancel text clickable again once the countdown
        // ends.
        override fun onFinish() {
            findViewById<TextView>(R.id.cancelTextView).text = "领取奖励，开始下一首"
            findViewById<TextView>(R.id.cancelTextView).isClickable = true
        }
    }

    private fun loadExpressAd() {
        // The width is the screen width less two 46.66 dp margins, passed through px2Dp; the same
        // value is used to load and to preload the ad.
        val adWidth = HBDisplayUtil.px2Dp(context, (
                HBDisplayUtil.screenWidth(context) - HBDisplayUtil.dp2Px(context, 46.66f) * 2))
        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "load")
        // ownerActivity must be set before the dialog is shown, since the non-null assertion
        // throws otherwise.
        HBExpressAdManager.loadAd(ownerActivity!!, Constants.adPlacementGetRewardExpress, object :
                HBAdLoadListener<HBExpressAd> {
            override fun onSucceed(ad: HBExpressAd) {
                // Clears any earlier ad view so the new ad does not stack on an old one.
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<RelativeLayout>(R.id.container).visibility = View.VISIBLE
                expressAd = ad
                expressAd?.show(findViewById<FrameLayout>(R.id.adContainer), object : HBExpressAdListener {
                    override fun onAdClicked() {
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementGetRewardExpress, "clicked")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "clicked")
                    }

                    override fun onAdFailed(msg: String) {
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementGetRewardExpress, "failed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "failed")
                    }

                    override fun onAdViewed() {
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementGetRewardExpress, "viewed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "viewed")
                        // After an ad is viewed, the next one for this placement is preloaded with
                        // the same size.
                        HBExpressAdManager.preloadAd(ownerActivity!!, Constants.adPlacementGetRewardExpress, HBAdParams(adWidth, 0f))
                    }
                }, ownerActivity)
            }

            // Only logs the failure; no view is changed here.
            override fun onFailed(msg: String) {
                HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "failed")
            }


        }, HBAdParams(adWidth, 0f))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window width is set to the full screen width before the content view is applied.
        val layoutParams = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_guess_music_right)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps do not close the dialog, so it closes only through the two
        // buttons.
        setCancelable(false)

        // Dismissal stops the endless animation, releases the ad and cancels the timer, so no
        // later tick touches the views of a closed dialog.
        setAntiLeakOnDismissListener {
            doubleCoinsButtonScaleAnimator?.cancel()
            expressAd?.release()
            timer.cancel()
        }

        findViewById<LinearLayout>(R.id.confirmLayout).setOnClickListener {
            confirmLayoutClickedListener?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.cancelTextView).setOnClickListener {
            cancelTextViewClickedListener?.invoke()
            dismiss()
        }

        // Must run after the click listeners are attached, because setOnClickListener makes a view
        // clickable again and would undo the disabled cancel text during the countdown.
        guessMusicAction()
        if(HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementGetRewardExpress)) {
            loadExpressAd()
            // The container is shown when the placement is enabled, before the ad has finished
            // loading.
            findViewById<RelativeLayout>(R.id.container).visibility = View.VISIBLE
        }else {
            findViewById<RelativeLayout>(R.id.container).visibility = View.GONE
        }
    }

}
