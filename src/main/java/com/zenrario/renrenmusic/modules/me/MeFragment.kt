/*
 * Drives the user's account screen: coin and cash totals, profile, a sign-in task card, a grid of
 * withdrawal amounts and a rotating notice line, with taps leading to login, settings, feedback,
 * withdrawal and coin-exchange flows. onAttach stores the host MainActivity and onCreateView
 * registers with EventBus. onViewCreated wires the listeners and queues refreshView for the next
 * idle moment of the main queue. refreshView then fires the sign-card and withdraw-list requests,
 * whose callbacks fill the views. The withdraw list is shared by reference with WithdrawAdapter,
 * and the notices feed a handler loop that reposts itself every two seconds until onDestroy clears
 * the handler.
 */
package com.zenrario.renrenmusic.modules.me

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.prinotec.cnframework.utils.HBHandler
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.SingleTopIntent
import com.zenrario.renrenmusic.common.UserCashChangedEvent
import com.zenrario.renrenmusic.common.UserCoinsChangedEvent
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.common.view.SimpleAlert
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.TaskRequestHelper
import com.zenrario.renrenmusic.request.UserRequestHelper
import com.zenrario.renrenmusic.request.WithdrawRequestHelper

import kotlinx.android.synthetic.main.fragment_me.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MeFragment : Fragment(), HBHandler.IHandler {
    companion object {
        val TAG = "MeFragment"

        /**
         * Message `what` code for the notice rotation; handleMessage ignores every other code.
         */
        const val MESSAGE_NOTICE_LOOP = 1024
    }

    /**
     * Assigned in onAttach and used by nearly every listener and callback below. Reading it before
     * attach throws UninitializedPropertyAccessException, because it is lateinit.
     */
    private lateinit var activity: MainActivity

    /*********************************************************************************
    ** 提现
     *********************************************************************************/
    val withdrawDataList: MutableList<WithdrawData> = mutableListOf()

    /**
     * The adapter is built around this same list instance. requestWithdrawInfo therefore mutates
     * the list in place and then calls notifyDataSetChanged, rather than handing the adapter a new
     * list.
     */
    val withdrawAdapter: WithdrawAdapter = WithdrawAdapter(withdrawDataList)

    /*********************************************************************************
    ** 公告
     *********************************************************************************/
    val noticeList: MutableList<String> = mutableListOf()

    /**
     * Built with this fragment as its IHandler. The notice loop posts its messages here and reads
     * them back in handleMessage.
     */
    val handler = HBHandler(this)

    override fun handleMessage(message: Message) {
        when (message.what) {
            MESSAGE_NOTICE_LOOP -> {
                (message.obj as? Int)?.let {
                    // The index wraps at the end of the list. With 3 notices, index 2 gives
                    // nextIndex 0 and index 1 gives 2. The loop is only started once noticeList is
                    // non-empty, so size − 1 is at least 0.
                    val nextIndex = if (it == noticeList.size - 1) {
                        0
                    } else {
                        it + 1
                    }
                    noticeTextSwitcher?.setText(noticeList[nextIndex])

                    // Each step schedules the next one 2000 ms later. The chain only stops when
                    // onDestroy removes all of the handler's messages.
                    val nextMessage = handler.obtainMessage()
                    nextMessage.what = MESSAGE_NOTICE_LOOP
                    nextMessage.obj = nextIndex
                    handler.sendMessageDelayed(nextMessage, 2000)
                }
            }

            else -> {}
        }
    }

    /*********************************************************************************
    ** 请求
     *********************************************************************************/
    fun requestSignCardInfo() {
        // The task card is shown and fetched only for a logged-in user; otherwise the else branch
        // hides it.
        if (UserInfoManager.isLogin()) {
            withdrawTaskLayout?.visibility = View.VISIBLE
            TaskRequestHelper.getSignCardInfo(object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // This cast assumes the response data is a JSONObject. optString and optInt
                    // fall back to an empty string and 0 when a key is missing.
                    val json: JSONObject = resultData.data as JSONObject
                    val title: String = json.optString("title")
                    val desc: String = json.optString("desc")
                    val currentSuccessNum: Int = json.optInt("currentSuccessNum")
                    val targetSuccessNum: Int = json.optInt("targetSuccessNum")
                    /*
                    0:未完成
                    1:已完成
                    2:已签到
                     */
                    val status: Int = json.optInt("status")

                    // 标题
                    withdrawTaskTitle?.text = title
                    // 描述
                    withdrawTaskDesc?.text = desc
                    // This is the number of songs still needed, for example target 5 and current 2
                    // give 3. It is not clamped, so current above target gives a negative count in
                    // the text.
                    val restCount: Int = targetSuccessNum - currentSuccessNum

                    // The status picks the button label, colours, click action and padding. Any
                    // value other than 0, 1 or 2 leaves the button as it was, but the title,
                    // description and progress below are still updated.
                    when (status) {
                        // This branch shows the progress text and bar, so the bottom padding is
                        // 6dp. The other two states hide them and use 12dp.
                        0 -> {
                            // 未完成
                            withdrawTaskProgressDesc?.visibility = View.VISIBLE
                            withdrawTaskProgressBar?.visibility = View.VISIBLE
                            withdrawTaskButton?.text = "立即签到"
                            withdrawTaskButton?.setTextColor(
                                HBApplication.context.resources.getColor(
                                    R.color.text_color_333333
                                )
                            )
                            withdrawTaskButton?.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
                            // In status 0 the button only explains the daily target in a dialog;
                            // it sends no request.
                            withdrawTaskButton?.setOnClickListener {
                                val alert = SimpleAlert(
                                    context = activity,
                                    message = "当天猜对${targetSuccessNum}首歌，即可签到",
                                    btnLabelConfirm = "去完成"
                                )
                                activity.showDialog(alert)
                            }

                            withdrawTaskLayout?.setPadding(
                                0,
                                0,
                                0,
                                HBDisplayUtil.dp2Px(
                                    HBApplication.context,
                                    6f
                                ).toInt()
                            )
                        }

                        1 -> {
                            // 已完成
                            withdrawTaskProgressDesc?.visibility = View.GONE
                            withdrawTaskProgressBar?.visibility = View.GONE
                            withdrawTaskButton?.text = "立即签到"
                            withdrawTaskButton?.setTextColor(
                                HBApplication.context.resources.getColor(
                                    R.color.text_color_333333
                                )
                            )
                            withdrawTaskButton?.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
                            withdrawTaskButton?.setOnClickListener {
                                // The interstitial ad is shown first, and the sign request runs in
                                // its callback. On code 0 the card is fetched again so it moves to
                                // status 2. The toast shows the server's message whatever the code
                                // is.
                                activity.showInterstitialAd("withdraw_task", Constants.adPlacementInterstitial) {
                                    TaskRequestHelper.signCreate(object : BaseCallback() {
                                        override fun onResponseSucceed(resultData: ResultData) {
                                            if (resultData.code == 0) {
                                                requestSignCardInfo()
                                                HBAnalytics.logEvent(activity, "withdraw_sign_in", "withdraw_sign_in")
                                            }

                                            Toast.makeText(activity, resultData.msg, Toast.LENGTH_SHORT).show()
                                        }
                                    })
                                }
                            }

                            withdrawTaskLayout?.setPadding(
                                0,
                                0,
                                0,
                                HBDisplayUtil.dp2Px(
                                    HBApplication.context,
                                    12f
                                ).toInt()
                            )
                        }

                        2 -> {
                            // 已签到
                            withdrawTaskProgressDesc?.visibility = View.GONE
                            withdrawTaskProgressBar?.visibility = View.GONE
                            withdrawTaskButton?.text = "已签到"
                            withdrawTaskButton?.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                            // Status 2 switches to the light-blue background with white text; the
                            // other two states use the orange outline with dark text.
                            withdrawTaskButton?.setTextColor(Color.WHITE)
                            withdrawTaskButton?.setOnClickListener {
                                Toast.makeText(
                                    activity,
                                    "今日签到已成功，明天再来签到吧~",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }

                            withdrawTaskLayout?.setPadding(
                                0,
                                0,
                                0,
                                HBDisplayUtil.dp2Px(
                                    HBApplication.context,
                                    12f
                                ).toInt()
                            )
                        }

                        else -> {}
                    }

                    // For target 5 and restCount 3 the text is 当天猜对5首歌即可签到，还差3首, which is 16
                    // characters long.
                    val progressDescText = "当天猜对$targetSuccessNum" + "首歌即可签到，还差$restCount" + "首"
                    val progressDescSpannable = SpannableString(progressDescText)
                    // The prefix 当天猜对 is 4 characters, so the first span runs from index 4 to 4 +
                    // the digit count. With target 5 that is 4 to 5, which colours the "5".
                    progressDescSpannable.setSpan(
                        ForegroundColorSpan(Color.parseColor("#C12C02")),
                        4,
                        4 + targetSuccessNum.toString().length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The second span starts after the fixed text up to 还差 and stops one before
                    // the end, which excludes the trailing 首. With target 5 the prefix is 14
                    // characters and the total is 16, so the span 14–15 colours the "3".
                    progressDescSpannable.setSpan(
                        ForegroundColorSpan(Color.parseColor("#C12C02")),
                        ("当天猜对$targetSuccessNum" + "首歌即可签到，还差").length,
                        progressDescText.length - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // 进度描述
                    withdrawTaskProgressDesc?.text = progressDescSpannable
                    // 进度条
                    withdrawTaskProgressBar?.progress =
                        ((currentSuccessNum / targetSuccessNum.toFloat()) * 100).toInt()
                }
            })
        } else {
            withdrawTaskLayout.visibility = View.GONE
        }
    }

    /**
     * Fetches the withdrawal amounts and the notice strings in one request and updates both.
     */
    private fun requestWithdrawInfo() {
        WithdrawRequestHelper.getWithdrawList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val json = resultData.data as JSONObject
                // 提现数据
                val list: List<WithdrawData> = Gson().fromJson(
                    json.optJSONArray("cash_list").toString(),
                    object : TypeToken<List<WithdrawData>>() {}.type
                )
                // The list is cleared and refilled in place, so the adapter keeps the same backing
                // list, and repeated responses replace the items rather than append to them.
                withdrawDataList.clear()
                withdrawDataList.addAll(list)
                withdrawAdapter.notifyDataSetChanged()

                // 公告: taken from the first response with notices only, so the switcher gets its
                // factory once (a second setFactory throws) and one rotation runs.
                json.optJSONArray("notice")?.takeIf { noticeList.isEmpty() && it.length() > 0 }?.let { jsonArray ->
                    for (i in 0 until jsonArray.length()) {
                        // Notices are appended in the order they appear in the array.
                        noticeList.add(jsonArray.getString(i))
                    }

                    // 初始化 TextSwitcher
                    noticeTextSwitcher?.setFactory(object : ViewSwitcher.ViewFactory {
                        // ViewSwitcher calls the factory for each child it needs, so both rotating
                        // TextViews share this colour and the 11sp size.
                        override fun makeView(): TextView {
                            return TextView(activity).apply {
                                setTextColor(activity.resources.getColor(R.color.text_color_333333))
                                textSize = 11f
                            }
                        }
                    })
                    // The first notice appears at once. The loop message below carries index 0 to
                    // mark it as the one on screen.
                    noticeTextSwitcher?.setText(noticeList.first())

                    // The animations are built after the factory and the first text are set, so
                    // the switcher has a child with text when it is measured for the slide
                    // distance.
                    createTextSwitcherAnimation()

                    val nextMessage = handler.obtainMessage()
                    nextMessage.what = MESSAGE_NOTICE_LOOP
                    nextMessage.obj = 0
                    // The first switch comes after 1000 ms; after that, handleMessage switches
                    // every 2000 ms.
                    handler.sendMessageDelayed(nextMessage, 1000)
                }
            }
        })
    }

    /*********************************************************************************
    ** 提现按钮禁用
     *********************************************************************************/
    private fun changeWithdrawButtonStatus(enable: Boolean) {
        // Clickable, enabled and the label always change together, so a disabled button reads 提现中
        // and cannot fire its listener.
        if (enable) {
            withdrawTextView.isClickable = true
            withdrawTextView.isEnabled = true
            withdrawTextView.text = "提现"
        } else {
            withdrawTextView.isClickable = false
            withdrawTextView.isEnabled = false
            withdrawTextView.text = "提现中"
        }
    }

    /*********************************************************************************
    ** 公告动画
     *********************************************************************************/
    fun createTextSwitcherAnimation() {
        // Before layout, height is 0. measure(0, 0) passes UNSPECIFIED specs, so measuredHeight
        // gives the height the switcher wants for its current content.
        var contentHeight = noticeTextSwitcher?.height ?: 0
        if (contentHeight <= 0) {
            noticeTextSwitcher?.measure(0, 0)
            contentHeight = noticeTextSwitcher?.measuredHeight ?: 0
        }

        // `true` makes both child animations share the set's interpolator.
        val inAnimationSet = AnimationSet(true)

        val inAlphaAnimation = AlphaAnimation(0f, 1f)
        // The incoming text starts contentHeight pixels below its place and slides up to it while
        // fading in. For a 40 px switcher it moves from y = 40 to 0.
        val inTranslationAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, contentHeight.toFloat(), Animation.ABSOLUTE, 0f
        )

        inAnimationSet.addAnimation(inAlphaAnimation)
        inAnimationSet.addAnimation(inTranslationAnimation)
        // A duration set on an AnimationSet is pushed down to its children, so the fade and the
        // slide both run for 500 ms.
        inAnimationSet.duration = 500

        val outAnimationSet = AnimationSet(true)

        val outAlphaAnimation = AlphaAnimation(1f, 0f)
        // The outgoing text slides from 0 up to −contentHeight while fading out. Together with the
        // in-animation this makes each notice scroll upward.
        val outTranslationAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -contentHeight.toFloat()
        )

        outAnimationSet.addAnimation(outAlphaAnimation)
        outAnimationSet.addAnimation(outTranslationAnimation)
        outAnimationSet.duration = 500

        noticeTextSwitcher?.inAnimation = inAnimationSet
        noticeTextSwitcher?.outAnimation = outAnimationSet
    }

    /*********************************************************************************
    ** 横幅广告
     *********************************************************************************/
    var expressAd: HBExpressAd? = null

    /**
     * Requests a banner ad for the bottom of the screen and shows it in adContainer.
     */
    private fun loadExpressAd() {
        val width = HBDisplayUtil.screenWidth(activity)
        // The ad width is the screen width minus two 24.66 margins, passed through px2Dp. For
        // example, on a 1080 px screen where dp2Px maps 24.66 to 74 px, 1080 − 148 = 932 px is
        // converted.
        val adSize = HBDisplayUtil.px2Dp(
            activity, width - HBDisplayUtil.dp2Px(activity, 24.66f) * 2
        )
        HBAnalytics.logEvent(activity, "ad", Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM, "load")
        HBExpressAdManager.loadAd(
            activity,
            Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
            object : HBAdLoadListener<HBExpressAd> {
                override fun onSucceed(ad: HBExpressAd) {
                    // When the callback arrives after the view is gone, the synthetic view reads
                    // null and the ad is not shown.
                    if (adContainer == null) {
                        return
                    }

                    container?.visibility = View.VISIBLE
                    adContainer?.removeAllViews()

                    // The previous ad is released before the new one is stored, so the fragment
                    // holds one ad object at a time.
                    expressAd?.release()
                    expressAd = ad
                    expressAd?.apply {
                        show(
                            container = adContainer,
                            listener = object : HBExpressAdListener {
                                override fun onAdClicked() {
                                    // Each ad callback logs two events: one keyed by the vendor
                                    // type name and one generic "ad" event for the same placement.
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad_" + ad.adInfo.adVendorTypeName,
                                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                                        "clicked"
                                    )
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad",
                                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                                        "clicked"
                                    )
                                }

                                override fun onAdFailed(message: String) {
                                    // If showing fails, the whole container is hidden again.
                                    container?.visibility = View.GONE
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad_" + ad.adInfo.adVendorTypeName,
                                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                                        "failed"
                                    )
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad",
                                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                                        "failed"
                                    )
                                }

                                override fun onAdViewed() {
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad_" + ad.adInfo.adVendorTypeName,
                                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                                        "viewed"
                                    )
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad",
                                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                                        "viewed"
                                    )
                                }
                            },
                            context = activity
                        )
                    }
                }

                // A load failure is only logged; the container keeps whatever visibility it had.
                override fun onFailed(message: String) {
                    HBAnalytics.logEvent(
                        activity,
                        "ad",
                        Constants.AD_PLACEMENT_EXPRESS_ME_BOTTOM,
                        "ad_failed"
                    )
                }
            },
            HBAdParams(adSize, 0f)
        )
    }

    /*********************************************************************************
    ** 标题
     *********************************************************************************/
    private fun refreshView() {
        // Starts both network refreshes, then fills the fields that come straight from
        // UserInfoManager.userInfo.
        requestSignCardInfo()

        requestWithdrawInfo()

        // Synthetic view properties read null once the view is destroyed, so each field is checked
        // before it is written.
        if (coinsExchangeTextView !== null) {
            coinsExchangeTextView.text = "${UserInfoManager.userInfo.coinsToMoneyExchangeRate}金币=1元"
        }
        if (coinsTextView !== null) {
            coinsTextView.text = "${UserInfoManager.userInfo.totalCoins}"
        }
        if (moneyTextView !== null) {
            moneyTextView.text = UserInfoManager.userInfo.totalCash
        }
        if (title1TextView !== null) {
            title1TextView.text = UserInfoManager.userInfo.title1
        }
        if (title2TextView !== null) {
            title2TextView.text = UserInfoManager.userInfo.title2
        }
        if (desc1TextView !== null) {
            // Turns a literal backslash-n pair from the stored text into a real line break.
            desc1TextView.text = UserInfoManager.userInfo.description1.replace("\\n", "\n")
        }
        if (desc2TextView !== null) {
            desc2TextView.text = UserInfoManager.userInfo.description2.replace("\\n", "\n")
        }

        // Logged-in users see their avatar, ID and name, plus the settings icon. Logged-out users
        // see a placeholder logo and a login prompt, and the icon is hidden.
        if (UserInfoManager.isLogin()) {
            // Rounded corners with a 29 dp radius, converted to pixels.
            val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(
                HBDisplayUtil.dp2Px(
                    activity, 29f
                ).toInt()
            ))
            // If the avatar URL fails to load, Glide falls back to the bundled logo.
            Glide.with(activity)
                    .load(UserInfoManager.userInfo.avatar)
                    .apply(requestOptions)
                    .error(R.drawable.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userLogo)

            if (inviteCodeTextView !== null) {
                inviteCodeTextView.text = "ID：${UserInfoManager.userInfo.invitationCode}"
            }
            if (userNameTextView !== null) {
                userNameTextView.text = UserInfoManager.userInfo.nickName
            }
            if (settingImageView !== null) {
                settingImageView.visibility = View.VISIBLE
            }
        } else {
            // The bundled logo is loaded through Glide so it gets the same rounded-corner
            // transform as an avatar.
            val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(
                HBDisplayUtil.dp2Px(
                    activity, 29f
                ).toInt()
            ))
            Glide.with(activity)
                    .load(R.drawable.ic_user_logo)
                    .apply(requestOptions)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userLogo)

            if (inviteCodeTextView !== null) {
                inviteCodeTextView.text = "轻松猜歌 快乐赚钱"
            }
            if (userNameTextView !== null) {
                userNameTextView.text = "点击登录"
            }
            if (settingImageView !== null) {
                settingImageView.visibility = View.GONE
            }
        }
    }

    /*********************************************************************************
    ** 声明周期
     *********************************************************************************/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast means this fragment can only be attached to a MainActivity; any other host
        // throws ClassCastException.
        activity = context as MainActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Registration here pairs with the unregister call in onDestroyView, so event handlers
        // only run while a view exists.
        EventBus.getDefault().register(this)

        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Withdrawal amounts are laid out three per row.
        withdrawRecyclerView.layoutManager = GridLayoutManager(activity, 3)
        withdrawRecyclerView.adapter = withdrawAdapter

        // The profile area opens settings when logged in, or the WeChat login dialog otherwise.
        userClickView?.setOnClickListener {
            if (UserInfoManager.isLogin()) {
                startActivity(SingleTopIntent(activity, SettingActivity::class.java))
            } else {
                val alert = WeixinLoginAlert(context = activity)
                activity.showDialog(alert)
            }
        }

        settingImageView?.setOnClickListener {
            startActivity(SingleTopIntent(activity, SettingActivity::class.java))
        }

        serviceImageView?.setOnClickListener {
            startActivity(SingleTopIntent(activity, FeedbackActivity::class.java))
        }

        coinsWithdrawCashTextView?.setOnClickListener {
            if (!UserInfoManager.isLogin()) {
                val alert = WeixinLoginAlert(context = activity)
                activity.showDialog(alert)
                return@setOnClickListener
            }

            // The dialog's confirm action does the exchange. The host activity is set as its owner
            // before the activity shows it.
            val dialog = CoinsWithdrawCashAlert(context = activity)
            dialog.confirmLayoutClickedListener = {
                if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                    Toast.makeText(activity, "看视频兑换现金中..", Toast.LENGTH_SHORT).show()
                    AdHelper.showRewardVideoAd(
                        activity = activity,
                        action = "coins_withdraw_cash",
                        adPlacement = Constants.adPlacementRewardVideo
                    ) {
                        UserRequestHelper.coinsWithCash()
                    }
                } else {
                    UserRequestHelper.coinsWithCash()
                }
            }
            dialog.ownerActivity = activity
            activity.showDialog(dialog)
        }

        withdrawRecordTextView?.setOnClickListener {
            if (!UserInfoManager.isLogin()) {
                val alert = WeixinLoginAlert(context = activity)
                activity.showDialog(alert)
                return@setOnClickListener
            }

            startActivity(SingleTopIntent(activity, WithdrawRecordActivity::class.java))
        }

        withdrawTextView?.setOnClickListener {
            if (!UserInfoManager.isLogin()) {
                val alert = WeixinLoginAlert(context = activity)
                activity.showDialog(alert)
                return@setOnClickListener
            }

            // The button does nothing until the withdraw list has loaded, which keeps
            // getSelectedWithdrawData off an empty adapter.
            if (withdrawDataList.isEmpty()) {
                return@setOnClickListener
            }

            // The amount comes from the adapter's current selection. It is passed to the activity
            // together with the constant 1.
            val selectWithdrawData = withdrawAdapter.getSelectedWithdrawData()
            activity.withdraw(selectWithdrawData.cash, 1)
        }

        // Defers the first refresh until the main queue has no pending work after the view has
        // been set up.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                refreshView()
                // Returning false removes the idle handler, so this refresh runs once per view
                // creation.
                return false
            }
        })

        // 进入开发者模式
        adConfigTrigger?.setOnLongClickListener {
            // The first three long presses only count up and return false, leaving the press
            // unconsumed. From the fourth press on, ConfigActivity opens and the press is
            // consumed.
            if (triggerCount < 3) {
                triggerCount++
                false
            } else {
                startActivity(SingleTopIntent(activity, ConfigActivity::class.java))
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()

        HBAnalytics.logEvent(activity, "me_fragment", "viewed")
    }

    /**
     * Unregistering here stops events from reaching the synthetic views after they are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // A null token removes every pending message, which ends the notice rotation loop.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * This is a fragment field, not view state, so the long-press count survives view recreation
     * and nothing shown resets it.
     */
    var triggerCount: Int = 0

    /*********************************************************************************
    ** EventBus
     *********************************************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        // A general user-info change redraws the whole screen and re-fetches both requests.
        refreshView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCoinsChangedEvent) {
        // A coin change updates only the coin total, then re-fetches the sign card, whose progress
        // may have changed.
        if (coinsTextView !== null) {
            coinsTextView.text = "${UserInfoManager.userInfo.totalCoins}"
        }

        requestSignCardInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCashChangedEvent) {
        // A cash change updates only the cash total, then re-fetches the sign card.
        if (moneyTextView !== null) {
            moneyTextView.text = UserInfoManager.userInfo.totalCash
        }

        requestSignCardInfo()
    }
}
