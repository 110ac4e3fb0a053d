/*
 * Runs the music-guessing screen: a list of answer options, a popup strip of top red packages with
 * live countdowns, coin and cash counters, a spinning disc tied to remote music playback, and a
 * bottom express ad. The fragment registers with EventBus when its view is created and unregisters
 * when the view is destroyed, so user info, coin, cash and ad events only touch views while they
 * exist. onViewCreated wires the click handlers and builds the popup, then refreshView fills the
 * counters and starts two requests, whose results land in musicDataList and redPackageList, the
 * lists the two inner adapters read. Playback follows onResume and onPause. Countdown timers and
 * hand animators live in view tags, and both rebinding and onDestroyView cancel them.
 */
package com.zenrario.renrenmusic.modules.music

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.AdEnableEvent
import com.zenrario.renrenmusic.common.SingleTopIntent
import com.zenrario.renrenmusic.common.UserCashChangedEvent
import com.zenrario.renrenmusic.common.UserCoinsChangedEvent
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.modules.me.WeixinLoginAlert
import com.zenrario.renrenmusic.modules.share.ShareToFriendActivity
import com.zenrario.renrenmusic.modules.sharebonus.ShareBonusActivity
import com.zenrario.renrenmusic.modules.task.TaskId
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlinx.android.synthetic.main.fragment_music.*

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Needs a MainActivity host, and reaches it through the activity field for dialogs, tab jumps,
 * analytics and ad calls.
 */
class MusicFragment : Fragment() {

    private companion object {
        const val TAG = "MusicFragment"
    }

    /**
     * Backing list for RedPackageAdapter; refreshTopTenPackage replaces its whole content on each
     * successful response.
     */
    val redPackageList: MutableList<RedPackageData> = mutableListOf()
    /**
     * Backing list for MusicAnswerAdapter; an item whose remove flag is set shows a strike line
     * over its name.
     */
    val musicDataList: MutableList<MusicData> = mutableListOf()
    var musicId = 0

    /**
     * Built with the fragment, not the view, so the same adapter instance is reattached to each
     * new answerRecyclerView.
     */
    val adapter = MusicAnswerAdapter()

    var energyCount = 0
    var energyCountPerVideo = 10
    var recoveryEnergyRestTime = 2 * 60
    var isEnergyFull = 1
    /**
     * When this is 1, MusicAnswerAdapter shows the pulsing hand over the right answer.
     */
    var isOpenGuide = 0
    var targetOffset = 0

    /**
     * Shadows Fragment's own activity getter with a typed MainActivity reference, set in onAttach;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var activity: MainActivity
    /**
     * Both lateinit values are set in onViewCreated; onDestroyView reads redPackageRecyclerView,
     * so it relies on onViewCreated having run.
     */
    private lateinit var redPackageRecyclerView: RecyclerView
    private lateinit var popupWindow: PopupWindow

    var energyCountDownTimer: CountDownTimer? = null
    var musicRedPackageAnimator: ValueAnimator? = null
    /**
     * Released in onDestroyView when it has been set.
     */
    var expressAd: HBExpressAd? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host is any activity other than MainActivity.
        activity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_music, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Everything tied to the view is let go here: remote music, the bottom ad, the hand
        // animator, the red package pulse and the energy and red package countdowns.
        MusicHelper.releaseRemoteMusic()
        expressAd?.release()
        adapter.release()
        stopMusicRedPackageAnim()
        energyCountDownTimer?.cancel()
        (redPackageRecyclerView.adapter as RedPackageAdapter).countDownRedPackageTextViews.forEach { (it.tag as? CountDownTimer)?.cancel() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdEnableEvent) {
        // Reloads the bottom ad only when its placement is enabled at the time the event arrives.
        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementMusicBottomExpress)) {
            loadExpressAd()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        refreshView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCoinsChangedEvent) {
        // Strictly greater, so exactly 10000 shows as "10000", while 12345 coins shows as "1.23万"
        // (12345 / 10000 = 1.2345, rounded to two places).
        if (UserInfoManager.userInfo.totalCoins > 10000) {  //大于一万金币，按万显示
            coinsTextView?.text = String.format("%.2f万", (UserInfoManager.userInfo.totalCoins.toFloat()) / 10000)
        } else {
            coinsTextView?.text = UserInfoManager.userInfo.totalCoins.toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCashChangedEvent) {
        // totalCash is a string, so the unit is appended to the server's text as it is.
        moneyTextView?.text = UserInfoManager.userInfo.totalCash + "元"
    }

    override fun onPause() {
        super.onPause()
        // Stops both the disc animation and the remote music while the fragment is off screen.
        stopMusicPlay()
    }

    override fun onResume() {
        super.onResume()
        HBAnalytics.logEvent(activity, "music_fragment", "viewed")
        startMusicPlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        answerRecyclerView.layoutManager = LinearLayoutManager(activity)
        answerRecyclerView.adapter = adapter

        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementMusicBottomExpress)) {
            loadExpressAd()
        }

        //跳到我的
        coinsTextView?.setOnClickListener {
            activity.jumpToTab("TAB_ME")
        }
        moneyTextView?.setOnClickListener {
            activity.jumpToTab("TAB_ME")
        }

        val localView = LayoutInflater.from(context).inflate(R.layout.popwindow_red_package, null)
        redPackageRecyclerView = localView.findViewById(R.id.redPackageRecyclerView)
        // Top red packages are laid out five per row inside the popup.
        redPackageRecyclerView.layoutManager = GridLayoutManager(activity, 5)
        redPackageRecyclerView.adapter = RedPackageAdapter()
        // Full screen width, with the 153.33dp height converted to pixels for the PopupWindow
        // constructor.
        popupWindow = PopupWindow(localView, HBDisplayUtil.screenWidth(activity), HBDisplayUtil.dp2Px(activity, 153.33f).toInt())
        popupWindow.isFocusable = true
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true
        // Focusable, outside-touchable and given a background, so a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        topRedPackageClickView?.setOnClickListener {
            // Drops the popup below the top red package area with no offset.
            PopupWindowCompat.showAsDropDown(popupWindow, requireView().findViewById(R.id.topRedPackageClickView), 0, 0, Gravity.BOTTOM)
        }

        musicPlayAnimationView?.setOnClickListener {
            // Toggles on the disc's animating state, which works because stopMusicPlay pauses the
            // disc and startMusicPlay restarts it.
            if (musicPlayAnimationView?.isAnimating == true) {
                stopMusicPlay()
            } else {
                startMusicPlay()
            }
        }

        //初始化时，刷新列表
        refreshView()

        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementMusicBottomExpress)) {
            loadExpressAd()
        }

        continueGuessRightTextView?.setOnClickListener {
            activity.showDialog(ContinueGuessRightMusicAlert(activity))
        }

        // When ads are off, the remove-wrong-answer control and the bonus group are hidden,
        // because their flows depend on ads; when ads are on, an interstitial is preloaded for
        // them.
        if (HBAdConfigManager.getAdEnable()) {
            HBInterstitialAdManager.preloadAd(activity, Constants.adPlacementInterstitial)
            removeWrongAnswerLayout?.setOnClickListener(RemoveWrongAnswerClickListener(this))
            removeWrongAnswerLayout?.visibility = View.VISIBLE
            bonusGroup?.visibility = View.VISIBLE
        } else {
            removeWrongAnswerLayout?.visibility = View.GONE
            bonusGroup?.visibility = View.GONE
        }

        shareToFriendLayout?.setOnClickListener {
            // Sharing needs a logged-in user; otherwise the WeChat login alert is shown.
            if (UserInfoManager.isLogin()) {
                startActivity(SingleTopIntent(activity, ShareToFriendActivity::class.java))
            } else {
                activity.showDialog(WeixinLoginAlert(activity))
            }
        }

        howToPlayLayout?.setOnClickListener {
            startActivity(SingleTopIntent(activity, HowToPlayActivity::class.java))
        }

        //赚钱
        bonusAnimationView?.setOnClickListener {
            if (UserInfoManager.isLogin()) {
                startActivity(SingleTopIntent(activity, ShareBonusActivity::class.java))
            } else {
                activity.showDialog(WeixinLoginAlert(activity))
            }
        }

    }


    /**
     * Updates the counters from the cached user info at once, then starts the two server
     * refreshes, which finish later.
     */
    private fun refreshView() {
        if (UserInfoManager.userInfo.totalCoins > 10000) {  //大于一万金币，按万显示
            coinsTextView?.text = String.format("%.2f万", (UserInfoManager.userInfo.totalCoins.toFloat()) / 10000)
        } else {
            coinsTextView?.text = UserInfoManager.userInfo.totalCoins.toString()
        }
        moneyTextView?.text = UserInfoManager.userInfo.totalCash + "元"

        refreshCurrentMusicInfo()
        refreshTopTenPackage()
    }

    private fun loadExpressAd() {
        // Ad width in dp is the screen width less a 24.66dp margin on each side; on a 1080px
        // screen at density 3 that is (1080 − 2 × 73.98) / 3 ≈ 310.7dp. A height of 0 is passed
        // with it.
        val adWidth = HBDisplayUtil.px2Dp(activity, HBDisplayUtil.screenWidth(activity).toFloat() - 2.0f * HBDisplayUtil.dp2Px(activity, 24.66f))
        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementMusicBottomExpress, "load")
        HBExpressAdManager.loadAd(activity, Constants.adPlacementMusicBottomExpress, BottomExpressAdLoadListener(this), HBAdParams(adWidth, 0f))
    }

    //刷新前十名红包列表
    fun refreshTopTenPackage() {
        MusicRequestHelper.getTopTenRedPackage(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // Expects the payload as a JSON array, which Gson maps through the @Keep field
                // names of RedPackageData.
                val jsonArray = data.data as JSONArray
                val list = Gson().fromJson<List<RedPackageData>>(jsonArray.toString(), object : TypeToken<List<RedPackageData>>() {}.type)
                // The list is cleared and refilled, not merged, and the full rebind that follows
                // restarts every countdown from the new remaining seconds.
                redPackageList.clear()
                redPackageList.addAll(list)
                redPackageRecyclerView.adapter?.notifyDataSetChanged()
            }
        })
    }

    fun refreshCurrentMusicInfo() {
        // The callback gets the fragment and fills in the current question from the response.
        MusicRequestHelper.getCurrentMusicInfo(RefreshCurrentMusicInfoCallback(this))
    }

    //金币增加动画
    private fun startCoinsTextViewAnim() {
        // Grows the coin counter to 1.4 times its size and back over 600 ms, looking the view up
        // again on each frame.
        val valueAnimator = ValueAnimator.ofFloat(1.0f, 1.4f, 1.0f)
        valueAnimator.duration = 600
        valueAnimator.addUpdateListener {
            requireView().findViewById<TextView>(R.id.coinsTextView)?.scaleX = it.animatedValue as Float
            requireView().findViewById<TextView>(R.id.coinsTextView)?.scaleY = it.animatedValue as Float
        }
        valueAnimator.start()
    }

    //红包增加动画
    private fun startMoneyTextViewAnim() {
        val valueAnimator = ValueAnimator.ofFloat(1.0f, 1.4f, 1.0f)
        valueAnimator.duration = 600
        valueAnimator.addUpdateListener {
            requireView().findViewById<TextView>(R.id.moneyTextView)?.scaleX = it.animatedValue as Float
            requireView().findViewById<TextView>(R.id.moneyTextView)?.scaleY = it.animatedValue as Float
        }
        valueAnimator.start()
    }

    //领取奖励后，播放动画
    fun startGetRewardAnim(rewardType: Int) {
        // Type 1 plays the coin animations; any other value plays the cash ones. Both play the
        // same reward sound.
        if (rewardType == 1) {  //金币
            MusicHelper.startRewardGotMusic(activity)
            requireView().findViewById<LottieAnimationView>(R.id.coinsGotAnimationView)?.playAnimation()  //播放金币动画
            //开始金币数量动画
            requireView().findViewById<LottieAnimationView>(R.id.topCoinsAnimationView)?.playAnimation()
            startCoinsTextViewAnim()
        } else {
            MusicHelper.startRewardGotMusic(activity)
            requireView().findViewById<LottieAnimationView>(R.id.moneyGotAnimationView).playAnimation()  //播放红包动画
            //开始红包数量动画
            requireView().findViewById<LottieAnimationView>(R.id.topMoneyAnimationView)?.playAnimation()
            startMoneyTextViewAnim()
        }
    }


    //开始播放音乐
    private fun startMusicPlay() {
        // The first run plays frames 0 to 119 once; when it ends, the listener switches to an
        // endless loop over frames 30 to 119, so the intro part plays only once per start.
        musicPlayAnimationView?.setMaxFrame(119)
        musicPlayAnimationView?.playAnimation()
        musicPlayAnimationView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Removing the listener first keeps the loop restart from adding or firing again
                // on later animation ends.
                musicPlayAnimationView?.removeAllAnimatorListeners()
                musicPlayAnimationView?.repeatCount = LottieDrawable.INFINITE
                musicPlayAnimationView?.setMinAndMaxFrame(30, 119)
                musicPlayAnimationView?.playAnimation()
            }
        })
        //如果有dialog显示，则不自动开始
        if (!activity.isDialogShowing && isResumed && isVisible) {
            MusicHelper.startRemoteMusic()
        }
    }

    //停止播放音乐
    private fun stopMusicPlay() {
        // The full range, no repeats and no listener stop the pending loop restart from firing
        // after a pause. The disc is paused too, since a tap reads the play state from it.
        musicPlayAnimationView?.setMinAndMaxFrame(0, 150)
        musicPlayAnimationView?.repeatCount = 0
        musicPlayAnimationView?.removeAllAnimatorListeners()
        musicPlayAnimationView?.pauseAnimation()
        MusicHelper.pauseRemoteMusic()
    }

    //开始领取红包动画
    fun startMusicRedPackageAnim() {
        // Pulses the red package icon between 1.0 and 1.1 times its size, reversing every 600 ms
        // until cancelled.
        musicRedPackageAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
        musicRedPackageAnimator?.duration = 600
        musicRedPackageAnimator?.repeatCount = ValueAnimator.INFINITE
        musicRedPackageAnimator?.repeatMode = ValueAnimator.REVERSE
        musicRedPackageAnimator?.addUpdateListener {
            requireView().findViewById<ImageView>(R.id.musicRedPackage)?.scaleX = it.animatedValue as Float
            requireView().findViewById<ImageView>(R.id.musicRedPackage)?.scaleY = it.animatedValue as Float
        }
        musicRedPackageAnimator?.start()
    }

    //停止领取红包动画
    fun stopMusicRedPackageAnim() {
        // Cancelling and clearing the field makes a second stop call a no-op.
        musicRedPackageAnimator?.cancel()
        musicRedPackageAnimator = null

    }

    fun getRedPackage() {
        MusicRequestHelper.fetchRedPackage(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // On code 0 the response's user totals overwrite the cached coins and cash, a
                // reward alert is shown, and the current question is reloaded; any other code
                // shows the server's message.
                if (data.code == 0) {
                    val redPackageDataJsonObject = data.data as JSONObject
                    val rewardType = redPackageDataJsonObject.optInt("rewardType")
                    val reward = redPackageDataJsonObject.optString("reward")
                    val multiple = redPackageDataJsonObject.optString("multiple")
                    UserInfoManager.userInfo.totalCash = redPackageDataJsonObject.optString("userTotalCash")
                    UserInfoManager.userInfo.totalCoins = redPackageDataJsonObject.optInt("userTotalCoins")
                    // The alert gets the reward type, amount and multiple from the response.
                    val alert = CustomAlert(activity, CustomAlertType.GET_RED_PACKAGE, rewardType, reward, multiple = multiple)
                    alert.ownerActivity = activity
                    activity.showDialog(alert)
                    refreshCurrentMusicInfo()
                } else {
                    Toast.makeText(activity, data.msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * One answer option; remove is mutable so an option can be struck out without rebuilding the
     * list.
     */
    data class MusicData(val name: String, val isRightAnswer: Boolean, var remove: Boolean)

    @Keep
    data class RedPackageData(val checkPoint: Int, val status: Int, val rewardType: Int, val reward: String, val taskId: Int,
                         val taskType: Int, val adType: Int, val vendorType: Int, val countDownTotalSeconds: Int, var countDownLastSeconds: Int)//status1表示完成，2表示准备中

    inner class RedPackageAdapter : RecyclerView.Adapter<RedPackageAdapter.ViewHolder>() {

        /**
         * Exposes the outer fragment to listener and timer classes that receive only the adapter.
         */
        val fragment: MusicFragment get() = this@MusicFragment
        /**
         * Holds only the text views that carry a running countdown timer in their tag, so
         * onDestroyView can cancel them all.
         */
        var countDownRedPackageTextViews: MutableSet<TextView> = mutableSetOf()

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val redPackageImageView: ImageView = view.findViewById(R.id.redPackageImageView)
            val countDownTimeTextView: TextView = view.findViewById(R.id.countDownTimeTextView)
            val countDownProgressBar: ProgressBar = view.findViewById(R.id.countDownProgressBar)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_red_package, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = redPackageList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val redPackageData = redPackageList[position]

            // Removed on every bind and added back only if a new timer starts below.
            countDownRedPackageTextViews.remove(holder.countDownTimeTextView)
            //先取消tag内的定时器
            if (holder.countDownTimeTextView.tag != null) {
                val countDownTimer = holder.countDownTimeTextView.tag as? CountDownTimer
                countDownTimer?.cancel()
                //去除tag
                holder.countDownTimeTextView.tag = null
            }

            when (redPackageData.status) {
                // Status 1 is claimable: a tap claims it and no countdown is shown.
                1 -> {   //可领取
                    holder.redPackageImageView.setImageResource(R.drawable.ic_red_package3)
                    holder.redPackageImageView.setOnClickListener(TopRedPackageClickListener(this, redPackageData))
                    holder.countDownTimeTextView.visibility = View.INVISIBLE
                    holder.countDownProgressBar.visibility = View.INVISIBLE
                }
                2 -> {  //准备中
                    holder.redPackageImageView.setImageResource(R.drawable.ic_red_package4)
                    holder.redPackageImageView.setOnClickListener(TopRedPackageCountingDownClickListener(this))
                    //倒计时
                    holder.countDownTimeTextView.visibility = View.VISIBLE
                    holder.countDownProgressBar.visibility = View.VISIBLE
                    // Progress is remaining over total as a percentage; 90 of 300 seconds left
                    // gives 30.
                    holder.countDownProgressBar.progress = (redPackageData.countDownLastSeconds.toFloat() / redPackageData.countDownTotalSeconds.toFloat() * 100).toInt()
                    val min = redPackageData.countDownLastSeconds / 60
                    val second = redPackageData.countDownLastSeconds % 60
                    // Zero-padded mm:ss; 125 seconds gives "02:05".
                    holder.countDownTimeTextView.text = "${if (min < 10) "0" else ""}$min:${if (second < 10) "0" else ""}$second"

                    // With no time left no timer starts, and the label stays at the time just set.
                    if (redPackageData.countDownLastSeconds > 0) {
                        countDownRedPackageTextViews.add(holder.countDownTimeTextView)
                        // Counts the remaining seconds in milliseconds, ticking once a second.
                        val countDownTimer = TopRedPackageCountDownTimer(
                            this, redPackageData, holder,
                            (redPackageData.countDownLastSeconds * 1000).toLong(), 1000
                        )
                        countDownTimer.start()

                        holder.countDownTimeTextView.tag = countDownTimer
                    }
                }
            }
        }

        fun fetchTopBarRedPackage(index: Int) {
            // Asks the server for the top bar red package at the given index; the result goes to
            // FetchTopRedPackageCallback with this adapter.
            MusicRequestHelper.fetchTopBarRedPackage(index, FetchTopRedPackageCallback(this))
        }
    }

    inner class MusicAnswerAdapter() : RecyclerView.Adapter<MusicAnswerAdapter.ViewHolder>() {

        val fragment: MusicFragment get() = this@MusicFragment
        /**
         * Holds only the most recently started hand animator; release cancels just that one, while
         * earlier ones are cancelled through view tags on rebind.
         */
        var handAnimator: ValueAnimator? = null
        fun showVideoAction(index: Int) {
            val ad_id: String
            // Both branches use the same ad id. Index 1 means doubling the reward, any other index
            // means reviving. The index is passed on to AnswerVideoRewardAction.
            if (index == 1) {
                ad_id = "music_selected_ad"
                Toast.makeText(activity, "看视频奖励翻倍中~", Toast.LENGTH_SHORT).show()
                HBAnalytics.logEvent(activity, ad_id, ad_id, "double")
            } else {
                ad_id = "music_selected_ad"
                Toast.makeText(activity, "看视频复活中~", Toast.LENGTH_SHORT).show()
                HBAnalytics.logEvent(activity, ad_id, ad_id, "reset")
            }
            // The reward video is counted under the music task id, and its outcome is handled by
            // AnswerVideoRewardAction with the same index.
            AdHelper.showRewardVideoAd(
                activity,
                TaskId.MUSIC.idName, Constants.adPlacementRewardVideo, AnswerVideoRewardAction(this, index)
            )
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val musicNameTextView: TextView = view.findViewById(R.id.musicNameTextView)
            val handImageView: ImageView = view.findViewById(R.id.handImageView)
            val removeLineView: View = view.findViewById(R.id.removeLineView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view : View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_answer, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = musicDataList.size

        fun release() {
            handAnimator?.cancel()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val musicData = musicDataList[position]
            (holder.handImageView.tag as? ValueAnimator)?.cancel()  //取消已有的手指动画

            // Only the right answer gets the hand, and only while the guide is on.
            if (musicData.isRightAnswer && isOpenGuide == 1) {
                holder.handImageView.visibility = View.VISIBLE
                handAnimator = ValueAnimator.ofFloat(1.0f, 1.2f)
                handAnimator?.repeatCount = ValueAnimator.INFINITE
                handAnimator?.repeatMode = ValueAnimator.REVERSE
                handAnimator?.duration = 600
                handAnimator?.addUpdateListener(HandScaleUpdateListener(holder))
                handAnimator?.start()
                holder.handImageView.tag = handAnimator
            } else {
                holder.handImageView.visibility = View.INVISIBLE
            }

            holder.removeLineView.visibility = if (musicData.remove) View.VISIBLE else View.INVISIBLE
            holder.musicNameTextView.text = musicData.name
            // The unselected background is set on every bind, so selection styling from a recycled
            // row does not carry over.
            holder.musicNameTextView.setBackgroundResource(R.drawable.bg_music_button_unselected1)

            // The listener gets both the holder and the item so it can restyle the row and check
            // the answer.
            holder.musicNameTextView.setOnClickListener(MusicAnswerClickListener(this, holder, musicData))
        }
    }
}
