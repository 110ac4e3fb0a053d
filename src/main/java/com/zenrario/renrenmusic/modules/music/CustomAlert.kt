/*
 * Builds and runs a full-width, non-cancelable result dialog for a guess, a breakthrough or a
 * doubled reward, picking the mascot, reward text and buttons from type, isRight and rewardType.
 * When the reward-video placement is enabled and multiple is non-empty, a pulsing confirm button
 * offers a video, and the cancel text stays unclickable until a three-second countdown ends. For
 * non-guess alerts the confirm click plays a reward video, asks the server to double the reward,
 * updates UserInfoManager and opens a follow-up DOUBLE_REWARD alert. An express ad loads into the
 * bottom container when its placement is enabled. The dismiss listener cancels the animator and
 * timer and releases the ad, so nothing keeps updating views after the dialog closes.
 */
package com.zenrario.renrenmusic.modules.music

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData
import kotlinx.android.synthetic.main.alert_custom.*

import org.json.JSONObject

/**
 * Result dialog after a guess, a breakthrough or a doubled reward. rewardType 1 means coins and
 * any other value means cash. A non-empty multiple, with the video placement enabled, adds a
 * watch-video button. ownerActivity must be set before show(), because the ad and video paths
 * dereference it with !!. rewardFromType is the type of the alert whose video doubled the reward.
 */
class CustomAlert(context: Context, val type: CustomAlertType, val rewardType: Int, val reward: String, val isRight: Int = 0, val  targetRedPackageOffset: Int = 0, val multiple: String = "", val isShowVideo: Int = 0, val rewardFromType: CustomAlertType = type) : HBAlertDialog(context) {

    /**
     * Set only when an express ad loads successfully; kept so the dismiss listener can release it.
     */
    private var expressAd: HBExpressAd? = null

    /**
     * Both listeners run before dismiss() in their click handlers; fetchRewardAction overwrites
     * the confirm listener when it offers a video, replacing any listener a caller assigned
     * earlier.
     */
    var confirmLayoutClickedListener: (() -> Unit)? = null
    var cancelTextViewClickedListener: (() -> Unit)? = null

    /**
     * Started only when a video button is offered; until onFinish runs, the cancel text shows a
     * countdown and is not clickable.
     */
    val timer = object : CountDownTimer(2999, 100) {
        override fun onFinish() {
            // The final label depends on type; for a wrong guess it reads as giving up the revive,
            // unlike the label guessMusicAction uses when no video is offered.
            when(type)  {
                CustomAlertType.GUESS_MUSIC -> {
                    cancelTextView.text = if (isRight == 1) "领取奖励，开始下一首" else "放弃复活，下一首"
                }
                CustomAlertType.BREAKTHROUGH -> {
                    cancelTextView.text = "领取奖励，继续闯关~"
                }
                else -> {
                    cancelTextView.text = "领取奖励，继续猜歌~"
                }
            }
            cancelTextView.isClickable = true
        }

        // Rounds up to whole seconds: 2999 ms gives 2+1 = 3s, 1500 ms gives 2s and 900 ms gives
        // 1s, so the label counts down 3s, 2s, 1s.
        override fun onTick(millisUntilFinished: Long) {
            cancelTextView.text = "${millisUntilFinished/1000+1}s"
        }
    }

    /**
     * Pulses the confirm button between 1.0 and 1.1 scale forever; it must be cancelled on dismiss
     * or it keeps running.
     */
    private var doubleCoinsButtonScaleAnimator: ValueAnimator? = null

    companion object {
        private const val TAG = "CustomAlert"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Width is set before setContentView so the dialog spans the screen width.
        window?.attributes = window?.attributes?.apply {
            width = HBDisplayUtil.screenWidth(context)
        }
        setContentView(R.layout.alert_custom)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With back and outside taps disabled, the two buttons are the only ways to close the
        // dialog.
        setCancelable(false)

        // Stops every running piece that touches this dialog's views or holds the ad once it
        // closes.
        setAntiLeakOnDismissListener {
            doubleCoinsButtonScaleAnimator?.cancel()
            expressAd?.release()
            timer.cancel()
        }

        // The listener runs first, so a video it starts still sees this dialog's ownerActivity and
        // context.
        confirmLayout.setOnClickListener {
            confirmLayoutClickedListener?.invoke()
            dismiss()
        }
        cancelTextView.setOnClickListener {
            cancelTextViewClickedListener?.invoke()
            dismiss()
        }
        // GUESS_MUSIC handles right and wrong answers; DOUBLE_REWARD only shows the result; other
        // types show a win and may offer the multiplied video.
        when (type) {
            CustomAlertType.GUESS_MUSIC -> {
                guessMusicAction()
            }
            CustomAlertType.DOUBLE_REWARD -> {
                // Play select right music
                MusicHelper.startSelectRightMusic(context)

                if (rewardType == 1) {
                    mascotImageView.setImageResource(R.drawable.ic_mascot_happy)
                    getRewardDescTextView.text = "翻倍成功啦！获得金币"
                    rewardImageView.setImageResource(R.drawable.ic_music_coins)
                    getRewardTextView.text = "+$reward"
                } else {
                    mascotImageView.setImageResource(R.drawable.ic_mascot_happy)
                    getRewardDescTextView.text = "翻倍成功啦！获得现金"
                    rewardImageView.setImageResource(R.drawable.ic_me_money)
                    getRewardTextView.text = "+${reward}元"
                }

                // The label follows the alert that produced the doubling, not DOUBLE_REWARD
                // itself.
                confirmTextView.text = if (rewardFromType == CustomAlertType.BREAKTHROUGH) "领取奖励，继续闯关~" else  "领取奖励，继续猜歌~"
                // A doubled reward offers no further video and no countdown, so only the confirm
                // button remains.
                playVideoImageView.visibility = View.GONE
                cancelTextView.visibility = View.GONE
            }
            else -> {
                // Play select right music
                MusicHelper.startSelectRightMusic(context)
                fetchRewardAction()
            }
        }

        // Load banner
        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementGetRewardExpress)) {
            loadExpressAd()
            // The container is shown before the ad arrives; onSucceed shows it again once the ad
            // view is added.
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }

    /**
     * Shows the won coins or cash, then either offers the multiplied video with the countdown or
     * shows a single claim button.
     */
    private fun fetchRewardAction() {
        if (rewardType == 1) {
            mascotImageView.setImageResource(R.drawable.ic_mascot_happy)
            getRewardDescTextView.text = "恭喜中奖啦！获得金币"
            rewardImageView.setImageResource(R.drawable.ic_music_coins)
            getRewardTextView.text = "+${reward}"
        } else {
            mascotImageView.setImageResource(R.drawable.ic_mascot_happy)
            getRewardDescTextView.text = "恭喜中奖啦！获得现金"
            rewardImageView.setImageResource(R.drawable.ic_me_money)
            getRewardTextView.text = "+${reward}元"
        }

        // Both the ad placement and a non-empty multiple are required; otherwise the confirm
        // layout is hidden and the claim is immediate.
        if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo) && multiple.isNotEmpty()) {
            confirmTextView.text = "看视频获${multiple}倍奖励"
            doubleCoinsButtonScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 800L
                addUpdateListener {
                    confirmLayout.scaleX = it.animatedValue as Float
                    confirmLayout.scaleY = it.animatedValue as Float
                }
            }
            doubleCoinsButtonScaleAnimator?.start()

            // Keeps the user from skipping the offer until the timer's onFinish makes it
            // clickable.
            cancelTextView.isClickable = false



            timer.start()

            // Does nothing when ownerActivity is not a MainActivity, so the click then only
            // dismisses.
            confirmLayoutClickedListener = {
                // 播放激励视频广告，
                if (ownerActivity is MainActivity) {
                    AdHelper.showRewardVideoAd(ownerActivity as MainActivity, type.name,Constants.adPlacementRewardVideo) {
                        // 激励完成后，
                        MusicRequestHelper.doubleReward(object:BaseCallback() {
                            override fun onResponseSucceed(data: ResultData) {
                                if (data.code == 0) {
                                    val jsonObj = data.data as JSONObject

                                    val rewardCode = jsonObj.optInt("rewardType")
                                    val reward = jsonObj.optString("reward")

                                    // Totals come from the server reply and are stored before the
                                    // follow-up alert shows the doubled amount.
                                    UserInfoManager.userInfo.totalCash = jsonObj.optString("userTotalCash")
                                    UserInfoManager.userInfo.totalCoins = jsonObj.optInt("userTotalCoins")

                                    // The follow-up alert uses default arguments, so multiple is
                                    // empty and isRight is 0; it keeps this alert's type for its
                                    // label. It must inherit ownerActivity, which !! requires here.
                                    CustomAlert(context, CustomAlertType.DOUBLE_REWARD, rewardCode, reward, rewardFromType = type).apply {
                                        this.ownerActivity = this@CustomAlert.ownerActivity!!
                                    }.apply {
                                        (this@CustomAlert.ownerActivity as? MainActivity)?.showDialog(this)
                                    }
                                } else {
                                    // A non-zero code shows the server's message and no follow-up
                                    // alert.
                                    Toast.makeText(this@CustomAlert.context, data.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    }
                }
            }

            // With isShowVideo set to 1, the cancel text also launches the video instead of plain
            // claiming.
            if (isShowVideo == 1) {
                cancelTextViewClickedListener = confirmLayoutClickedListener
            }
        } else {
            // 只有一个，直接领取，并且文本改为
            confirmLayout.visibility = View.GONE
            // Breakthrough alerts keep the continue-challenge label; every other type uses the
            // continue-guessing one.
            cancelTextView.text = if (type == CustomAlertType.BREAKTHROUGH) "领取奖励，继续闯关~" else "领取奖励，继续猜歌~"
            cancelTextView.visibility = View.VISIBLE

            cancelTextView.isClickable = true
        }
    }

    /**
     * Shows a sad mascot and +0 for a wrong answer or the reward for a right one, then offers a
     * video button or a single continue button.
     */
    private fun guessMusicAction() {
        // Play select music
        if (isRight == 0) {
            MusicHelper.startSelectErrorMusic(context)

            mascotImageView.setImageResource(R.drawable.ic_mascot_sad)
            // A positive offset tells how many more right answers are needed for a red packet;
            // zero or less shows the plain try-again text.
            if (targetRedPackageOffset > 0) {
                getRewardDescTextView.text = "继续猜对${targetRedPackageOffset}歌曲，可以领红包"
            } else {
                getRewardDescTextView.text = "哎呀，猜错了，继续努力哦~"
            }
            rewardImageView.setImageResource(R.drawable.ic_music_coins)
            getRewardTextView.text = "+0"
        } else {
            // Play select right music
            MusicHelper.startSelectRightMusic(context)
            if (rewardType == 1) {
                mascotImageView.setImageResource(R.drawable.ic_mascot_happy)
                getRewardDescTextView.text = "恭喜答对啦！获得金币"
                rewardImageView.setImageResource(R.drawable.ic_music_coins)
                getRewardTextView.text = "+${reward}"
            } else {
                mascotImageView.setImageResource(R.drawable.ic_mascot_happy)
                getRewardDescTextView.text = "恭喜答对啦！获得现金"
                rewardImageView.setImageResource(R.drawable.ic_me_money)
                getRewardTextView.text = "+${reward}元"
            }
        }

        // A wrong answer offers a revive video and a right one a multiplied reward; no click
        // listener is set here, so the caller's confirmLayoutClickedListener decides what happens.
        if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo) && multiple.isNotEmpty()) {
            if (isRight == 0) {
                confirmTextView.text = "看视频复活"
            } else {
                confirmTextView.text = "看视频获${multiple}倍奖励"
            }
            doubleCoinsButtonScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 800L
                addUpdateListener {
                    confirmLayout.scaleX = it.animatedValue as Float
                    confirmLayout.scaleY = it.animatedValue as Float
                }
            }
            doubleCoinsButtonScaleAnimator?.start()



            cancelTextView.isClickable = false

            timer.start()
        } else {
            // 只有一个，直接领取，并且文本改为
            confirmLayout.visibility = View.GONE

            cancelTextView.visibility = View.VISIBLE
            // Without a video offer, the single button says start next song on a right answer and
            // keep guessing on a wrong one.
            cancelTextView.text = if (isRight == 1) "领取奖励，开始下一首" else "继续猜歌"

            cancelTextView.isClickable = true

        }
    }

    /**
     * Sizes the ad to the screen minus 46.66dp per side and logs load, click, view and failure
     * events for the placement.
     */
    private fun loadExpressAd() {
        val screenWidth = HBDisplayUtil.screenWidth(context)
        val dp2Px = HBDisplayUtil.dp2Px(context, 46.66f)


        // Example: a 1080px screen at density 3 gives about 140px per margin, so 1080 - 280 =
        // 800px, about 266dp wide; the height 0.0f is passed to the ad SDK as-is.
        val adWidth = HBDisplayUtil.px2Dp(context, screenWidth - dp2Px * 2)
        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "load")
        HBExpressAdManager.loadAd(
            this.ownerActivity!!,
            Constants.adPlacementGetRewardExpress,
            object : HBAdLoadListener<HBExpressAd> {
                override fun onSucceed(ad: HBExpressAd) {
                    // An ad that arrives after the dismiss listener ran is released, not shown.
                    if (stopped) {
                        ad.release()
                        return
                    }
                    // Clears any earlier view so only this ad is shown.
                    adContainer.removeAllViews()
                    container.visibility = View.VISIBLE
                    expressAd = ad
                    expressAd?.show(adContainer, object : HBExpressAdListener {
                        override fun onAdClicked() {
                            // Each event is logged twice, once under the vendor-specific name and
                            // once under the generic "ad" name.
                            HBAnalytics.logEvent(
                                context,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                Constants.adPlacementGetRewardExpress,
                                "clicked"
                            )
                            HBAnalytics.logEvent(
                                context,
                                "ad",
                                Constants.adPlacementGetRewardExpress,
                                "clicked"
                            )
                        }

                        override fun onAdFailed(message: String) {
                            HBAnalytics.logEvent(
                                context,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                Constants.adPlacementGetRewardExpress,
                                "failed"
                            )
                            HBAnalytics.logEvent(
                                context,
                                "ad",
                                Constants.adPlacementGetRewardExpress,
                                "failed"
                            )
                        }

                        override fun onAdViewed() {
                            HBAnalytics.logEvent(
                                context,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                Constants.adPlacementGetRewardExpress,
                                "viewed"
                            )
                            HBAnalytics.logEvent(
                                context,
                                "ad",
                                Constants.adPlacementGetRewardExpress,
                                "viewed"
                            )
                            // After a view, the next ad of the same size is preloaded; this also
                            // needs ownerActivity to be non-null.
                            HBExpressAdManager.preloadAd(
                                this@CustomAlert.ownerActivity!!,
                                Constants.adPlacementGetRewardExpress,
                                HBAdParams(
                                    width = adWidth,
                                    height = 0.0f
                                )
                            )
                        }
                    }, this@CustomAlert.ownerActivity)
                }

                // A load failure has no ad and so no vendor name, so only the generic event is
                // logged.
                override fun onFailed(message: String) {
                    HBAnalytics.logEvent(
                        context,
                        "ad",
                        Constants.adPlacementGetRewardExpress,
                        "failed"
                    )
                }
            },
            HBAdParams(
                width = adWidth,
                height = 0.0f
            )
        )
    }
}
