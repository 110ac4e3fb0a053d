/*
 * Shows a full-width dialog that offers to turn the user's coins into cash, with the cash value
 * computed from the user info when the dialog is created. When the reward video placement is
 * enabled, the confirm button pulses and the cancel text stays locked for about three seconds by a
 * countdown. Otherwise both are usable at once. A rotating shine image runs the whole time, and an
 * express ad is loaded into the ad container if its placement is enabled. The dismiss listener set
 * in onCreate stops both animators and the countdown and releases the shown ad. Callers learn of a
 * confirm through confirmLayoutClickedListener, which runs just before the dialog closes.
 */
package com.zenrario.renrenmusic.modules.me

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.LinearInterpolator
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
import com.zenrario.renrenmusic.UserInfoManager

class CoinsWithdrawCashAlert(context: Context) : HBAlertDialog(context) {
    /**
     * Pulses the confirm button; it is created only when the reward video placement is enabled, so
     * it can stay null and is cancelled through a safe call.
     */
    private var doubleCoinsButtonScaleAnimator: ValueAnimator? = null
    private var shineBgRotateAnimator: ValueAnimator? = null
    /**
     * Invoked on a confirm click before dismiss; when null, confirm just closes the dialog.
     */
    var confirmLayoutClickedListener: (() -> Unit)? = null

    // Counts down on the cancel button before it becomes clickable
    private val timer = object : CountDownTimer(2999, 100) {
        // Runs once the 2999 ms countdown ends, unlocking the cancel text and letting the back key
        // cancel the dialog.
        override fun onFinish() {
            findViewById<TextView>(R.id.cancelTextView).text = "暂不兑换"
            findViewById<TextView>(R.id.cancelTextView).isClickable = true
            setCancelable(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds: 2999 ms shows 3s, 1500 ms shows 2s
            // and 500 ms shows 1s, so with 100 ms ticks it reads 3s, 2s, 1s.
            findViewById<TextView>(R.id.cancelTextView).text = "${millisUntilFinished / 1000 + 1}s"
        }

    }

    /**
     * Holds the ad currently shown so the dismiss listener can release it; it stays null if
     * loading failed or never started.
     */
    private var expressAd: HBExpressAd? = null

    private fun loadExpressAd() {
        // The ad width is the screen width less a 46.66 margin on each side, converted back to dp;
        // the same width is used for the load and for the preload after a view.
        val adWidthDp = HBDisplayUtil.px2Dp(
            context,
            HBDisplayUtil.screenWidth(context) - HBDisplayUtil.dp2Px(context, 46.66f) * 2
        )
        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "load")
        // ownerActivity must be set before this runs, or the non-null assertion throws.
        HBExpressAdManager.loadAd(ownerActivity!!, Constants.adPlacementGetRewardExpress, object : HBAdLoadListener<HBExpressAd> {
            override fun onFailed(errorMessage: String) {
                HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "failed")
            }

            override fun onSucceed(ad: HBExpressAd) {
                // An ad that arrives after the dismiss listener ran is released, not shown.
                if (stopped) {
                    ad.release()
                    return
                }
                // Clears any earlier ad view before showing; the container stays hidden until an
                // ad actually loads.
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<RelativeLayout>(R.id.container).visibility = View.VISIBLE
                expressAd = ad
                expressAd?.show(findViewById<FrameLayout>(R.id.adContainer), object : HBExpressAdListener {
                    override fun onAdViewed() {
                        // Each ad event is logged twice: once under a vendor-specific category and
                        // once under the generic one.
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementGetRewardExpress, "viewed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "viewed")
                        // Preloads the next ad for this placement once this one has been viewed.
                        HBExpressAdManager.preloadAd(ownerActivity!!, Constants.adPlacementGetRewardExpress, HBAdParams(adWidthDp, 0f))
                    }

                    override fun onAdClicked() {
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementGetRewardExpress, "clicked")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "clicked")
                    }

                    override fun onAdFailed(errorMessage: String) {
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementGetRewardExpress, "failed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementGetRewardExpress, "failed")
                    }

                }, ownerActivity)
            }

        }, HBAdParams(adWidthDp, 0f))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Widens the window to the full screen width; the transparent background then lets the
        // layout's own shape show.
        val layoutParams = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_coins_withdraw_cash)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Starts non-cancelable; cancel is turned on either right away or when the countdown
        // finishes, depending on the reward video placement.
        setCancelable(false)
        // The infinite animators and the timer would otherwise keep updating views after dismiss,
        // so they are stopped here along with releasing the shown ad.
        setAntiLeakOnDismissListener {
            doubleCoinsButtonScaleAnimator?.cancel()
            shineBgRotateAnimator?.cancel()
            expressAd?.release()
            timer.cancel()
        }
        // The callback runs before dismiss, so it sees the dialog still showing.
        findViewById<LinearLayout>(R.id.confirmLayout).setOnClickListener {
            confirmLayoutClickedListener?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.cancelTextView).setOnClickListener {
            dismiss()
        }
        // One full linear turn every 6000 ms, restarting at 0 forever.
        shineBgRotateAnimator = ValueAnimator.ofFloat(0f, 360f)
        shineBgRotateAnimator?.run {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            duration = 6000
            addUpdateListener {
                findViewById<ImageView>(R.id.sunImageView).rotation = it.animatedValue as Float
            }
            start()
        }
        // The cash value is coins divided by the exchange rate as a float with two decimals, for
        // example 12345 coins at rate 10000 show 1.23; the format follows the default locale.
        findViewById<TextView>(R.id.coinsWithdrawCashTextView).text = String.format("%.2f", UserInfoManager.userInfo.totalCoins.toFloat() / UserInfoManager.userInfo.coinsToMoneyExchangeRate)
        findViewById<TextView>(R.id.getRewardTextView).text = "消耗${UserInfoManager.userInfo.totalCoins}金币"
        if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            findViewById<TextView>(R.id.confirmTextView).text = "看视频兑换现金"
            // Scales from 1 to 1.1 and back, with each half taking 800 ms.
            doubleCoinsButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f)
            doubleCoinsButtonScaleAnimator?.run {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 800
                addUpdateListener {
                    findViewById<LinearLayout>(R.id.confirmLayout).apply {
                        scaleX = it.animatedValue as Float
                        scaleY = it.animatedValue as Float
                    }
                }
                start()
            }
            // This must come after setOnClickListener, which makes the view clickable again; while
            // it is false, taps on the cancel text do nothing until the timer ends.
            findViewById<TextView>(R.id.cancelTextView).isClickable = false
            timer.start()
        } else {
            // Without reward video, the play icon is hidden and cancel is enabled at once, so no
            // countdown runs.
            findViewById<ImageView>(R.id.playVideoImageView).visibility = View.GONE
            findViewById<TextView>(R.id.confirmTextView).text = "兑换现金"
            findViewById<TextView>(R.id.cancelTextView).text = "暂不兑换"
            findViewById<TextView>(R.id.cancelTextView).isClickable = true
            setCancelable(true)
        }
        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementGetRewardExpress)) {
            loadExpressAd()
        }
    }

    companion object {
        const val TAG = "CoinsWithdrawCashAlert"
    }
}
