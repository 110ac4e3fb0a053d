/*
 * Runs the app's four-tab main screen: a ViewPager of fragments kept in step with a bottom
 * navigation bar, with a splash overlay on top that fades out once when the splash ad ends, fails
 * or times out. onCreate builds the tabs, preloads ads, then either shows the splash ad or, before
 * the policy is agreed, a policy dialog. Both paths lead to asking the server whether the entry
 * red packet was fetched. The handler, splashAdContainerHided and splashAdHasLoaded together
 * decide who hides the overlay. Interstitials go through showInterstitialAd, and back presses step
 * through tab reset, an optional interstitial, then a double-press exit.
 */
package com.zenrario.renrenmusic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.AdStatusListener
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.prinotec.cnadunion.adtype.splash.HBSplashAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.prinotec.cnframework.utils.HBHandler
import com.zenrario.renrenmusic.common.AdEnableEvent
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.common.alert.PolicyAlert
import com.zenrario.renrenmusic.common.view.SimpleAlert
import com.zenrario.renrenmusic.modules.me.MeFragment
import com.zenrario.renrenmusic.modules.me.WeixinLoginAlert
import com.zenrario.renrenmusic.modules.music.MusicFragment
import com.zenrario.renrenmusic.modules.music.RedPacketAlert
import com.zenrario.renrenmusic.modules.music.RedPacketGotAlert
import com.zenrario.renrenmusic.modules.permission.PermissionManager
import com.zenrario.renrenmusic.modules.rank.RankFragment
import com.zenrario.renrenmusic.modules.task.GuessMusicTaskFragment
import com.zenrario.renrenmusic.modules.upgrade.UpgradeManager
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.TaskRequestHelper
import com.zenrario.renrenmusic.request.WithdrawRequestHelper

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus

import org.json.JSONObject

/**
 * Implements HBHandler.IHandler so the delayed splash timeout message posted on handler comes back
 * through handleMessage.
 */
class MainActivity : BaseActivity(), HBHandler.IHandler {

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Delay in milliseconds passed to sendEmptyMessageDelayed; after it, handleMessage hides
         * the overlay unless a splash ad has loaded.
         */
        const val DURATION_SPLASH_AD_TIME_OUT = 5000
        const val TAB_MUSIC = "TAB_MUSIC"
        const val TAB_RANK = "TAB_RANK"
        const val TAB_ME = "TAB_ME"
        const val TAB_TASK = "TAB_TASK"
        /**
         * The message code for that timeout; handleMessage acts on no other code.
         */
        const val MESSAGE_HIDE_SPLASH_AD_CONTAINER = 1000

        /**
         * Read with a default of true, so a missing key counts as the first launch; it is set to
         * false on first read so the launch event is logged only once per install.
         */
        private const val MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH = "MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH"
        /**
         * Same pattern as the launch key, but for the first time the window gains focus.
         */
        private const val MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED = "MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED"
    }

    private var splashAd: HBSplashAd? = null
    /**
     * Set at the start of the first hideSplashAdContainer call; it blocks any repeat fade and
     * makes a splash ad that loads afterwards be dropped.
     */
    private var splashAdContainerHided = false
    /**
     * Holds the interstitial now shown; the previous one is released before it is replaced.
     */
    private var interstitialAd: HBInterstitialAd? = null
    /**
     * Registered only when ads are off at creation, and removed in onDestroy.
     */
    private var adStatusListener: AdStatusListener? = null
    /**
     * Maps each TAB_ constant to its pager index; filled in onCreate in the order the fragments
     * are added.
     */
    private val tabIndexPosition = mutableMapOf<String, Int>()
    /**
     * True for 3 seconds after a back press on the music tab; a second press in that window exits.
     */
    private var backClicked = false
    private val fragments = mutableListOf<Fragment>()
    private val handler = HBHandler(this)

    /**
     * Set when a splash ad loads, so the timeout message is ignored and the ad's own dismissal
     * hides the overlay.
     */
    private var splashAdHasLoaded = false

    /**
     * Percent chance, out of 100, that a back press on the music tab tries an interstitial; at 0
     * it never does.
     */
    private var backInterstitialRate = 0

    /**
     * Draws a number from 1 to 100 inclusive; with a rate of 30, draws 1 to 30 pass, a 30% chance,
     * and a rate of 100 always passes.
     */
    private fun backInterstitialEnable() = (1..100).random() <= backInterstitialRate

    /**
     * An unknown tab name falls back to index 0, the music tab.
     */
    private fun getTabPosition(tab: String) = tabIndexPosition[tab] ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Preloads the reward video so it is ready for the red packet alert's reward video.
        if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            HBRewardVideoAdManager.preloadAd(this, Constants.adPlacementRewardVideo)
        }
        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementGetRewardExpress)) {
            // Screen width minus a 46.66 dp margin on each side, worked in pixels and turned back
            // to dp; with 3 px per dp a 1080 px screen gives 1080 − 2×140 = 800 px, about 266.7
            // dp.
            val width = HBDisplayUtil.px2Dp(this, HBDisplayUtil.screenWidth(this) - 2 * HBDisplayUtil.dp2Px(this, 46.66f))
            HBExpressAdManager.preloadAd(this, Constants.adPlacementGetRewardExpress, HBAdParams(expressWidthDp = width, expressHeightDp = 0f))
        }
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<viewId>:<itemId>",
        // and itemId here equals the position, so after recreation the restored fragment is reused
        // instead of adding a duplicate. fragments.size is the next index, so these four blocks
        // fix the order music 0, rank 1, task 2, me 3.
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}").let {
            tabIndexPosition[TAB_MUSIC] = fragments.size
            fragments.add(it ?: MusicFragment())
        }
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}").let {
            tabIndexPosition[TAB_RANK] = fragments.size
            fragments.add(it ?: RankFragment())
        }
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}").let {
            tabIndexPosition[TAB_TASK] = fragments.size
            fragments.add(it ?: GuessMusicTaskFragment())
        }
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}").let {
            tabIndexPosition[TAB_ME] = fragments.size
            fragments.add(it ?: MeFragment())
        }
        // With this behavior only the visible fragment reaches the resumed state; the others stay
        // at most started.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size

            // Returning the position as id keeps the tags in step with the lookups above.
            override fun getItemId(position: Int) = position.toLong()
            // Fragments still in the list keep their index; any other fragment gets POSITION_NONE
            // so the pager drops it on a data change.
            override fun getItemPosition(`object`: Any) = if (`object` is Fragment) {
                val index = fragments.indexOf(`object`)
                if (index == -1) {
                    POSITION_NONE
                } else {
                    index
                }
            } else {
                super.getItemPosition(`object`)
            }
        }
        // With four pages a limit of 3 keeps every page alive, so switching tabs never recreates a
        // fragment.
        viewPager.offscreenPageLimit = fragments.size - 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // A swipe updates the bottom bar; that fires the bar's listener, which sets the pager
            // to the page it is already on. When two branches share an index, the first one wins.
            override fun onPageSelected(position: Int) {
                when (position) {
                    getTabPosition(TAB_MUSIC) -> bottomNavigationView.selectedItemId = R.id.navigation_music
                    getTabPosition(TAB_RANK) -> bottomNavigationView.selectedItemId = R.id.navigation_rank
                    getTabPosition(TAB_TASK) -> bottomNavigationView.selectedItemId = R.id.navigation_task
                    getTabPosition(TAB_ME) -> bottomNavigationView.selectedItemId = R.id.navigation_me
                }
            }
        })

        // A null tint list keeps each icon's own colors instead of a tint.
        bottomNavigationView.itemIconTintList = null
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_music -> viewPager.currentItem = getTabPosition(TAB_MUSIC)
                R.id.navigation_rank -> viewPager.currentItem = getTabPosition(TAB_RANK)
                R.id.navigation_task -> viewPager.currentItem = getTabPosition(TAB_TASK)
                R.id.navigation_me -> viewPager.currentItem = getTabPosition(TAB_ME)
            }
            // Returning true marks the tapped item as selected in the bar.
            return@setOnNavigationItemSelectedListener true
        }

        // The splash and permission path runs if the policy was agreed earlier or the ad config is
        // on; otherwise the policy dialog comes first.
        val hasAgreedPolicy = HBMMKV.getBoolean(Constants.MMKV_HAS_AGREE_POLICY, false)
        if (hasAgreedPolicy || HBAdConfigManager.adEnable) {
            if (HBSplashAdManager.isAdPlacementEnable(Constants.adPlacementSplash)) {
                loadSplashAd {
                    tryToFetchRedPackage()
                }
                // If no splash ad has loaded within 5000 ms, handleMessage hides the overlay and
                // starts the red packet check.
                handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SPLASH_AD_CONTAINER, DURATION_SPLASH_AD_TIME_OUT.toLong())
            } else {
                hideSplashAdContainer {
                    tryToFetchRedPackage()
                }
            }
            PermissionManager.tryToRequestPermission(this)     // 只有同意了政策，再触发权限逻辑弹框授权
        } else {
            // After agreement, the red packet check and permission request run straight away,
            // since the overlay is already hidden.
            PolicyAlert(this).apply {
                agreeListener = {
                    tryToFetchRedPackage()
                    PermissionManager.tryToRequestPermission(this@MainActivity)
                }
                showDialog(this)
            }
            // The action is null because the red packet check waits for the policy agreement
            // above.
            hideSplashAdContainer(null)
        }
        if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitial)) {
            HBInterstitialAdManager.preloadAd(this, Constants.adPlacementInterstitial)
        }

        // 冷启动行走
        if (HBMMKV.getBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH, true)) {
            // Written before logging, so the event is not repeated on later launches even if
            // logging fails.
            HBMMKV.putBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH, false)
            HBAnalytics.logEvent(this, "walk_launch", "walk_launch", "main")
        }

        // When the ad library later turns ads on, the listener posts AdEnableEvent for EventBus
        // subscribers.
        if (!HBAdConfigManager.adEnable) {
            adStatusListener = object : AdStatusListener {
                override fun onAdEnabled() {
                    EventBus.getDefault().post(AdEnableEvent())
                }
            }
            adStatusListener?.let {
                HBAdConfigManager.adStatusListeners.add(it)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The safe cast yields null, and the refresh is skipped, if the music index does not hold
        // a MusicFragment.
        val musicFragment = fragments[getTabPosition(TAB_MUSIC)] as? MusicFragment
        musicFragment?.refreshCurrentMusicInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate; nothing happens when ads were already on at
        // creation.
        adStatusListener?.let {
            HBAdConfigManager.adStatusListeners.remove(it)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Together with the launch event this logs a second one-time point, once the screen is
            // first visible.
            if (HBMMKV.getBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED, true)) {
                HBMMKV.putBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED, false)
                HBAnalytics.logEvent(this, "walk_launch", "walk_launch", "focused")
            }
        }
    }

    /**
     * Fades the overlay from alpha 1 to 0 over 300 ms, then sets it GONE and runs action. The flag
     * lets only the first call through, so only that caller's action runs.
     * removeCallbacksAndMessages(null) clears the pending timeout and every other callback queued
     * on handler.
     */
    fun hideSplashAdContainer(action: (() -> Unit)?) {
        if (splashAdContainerHided) {
            return
        }
        splashAdContainerHided = true
        handler.removeCallbacksAndMessages(null)
        ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                splashAdContainer.alpha = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    splashAdContainer.visibility = View.GONE
                    action?.invoke()
                    // The upgrade check runs only in a build with this application ID, and only
                    // after the overlay is gone.
                    if (BuildConfig.APPLICATION_ID == "com.shenzhenshuzhuan.ttguessmusic") {
                        UpgradeManager.checkUpgrade(this@MainActivity)
                    }
                }
            })
            duration = 300
        }.start()
    }

    /**
     * action is passed on to hideSplashAdContainer and runs when the ad is dismissed or fails to
     * load.
     */
    private fun loadSplashAd(action: (() -> Unit)?) {
        HBAnalytics.logEvent(this, "ad", Constants.adPlacementSplash, "load")
        HBSplashAdManager.loadAd(this, Constants.adPlacementSplash, object : HBAdLoadListener<HBSplashAd> {
            override fun onSucceed(ad: HBSplashAd) {
                // The timeout already hid the overlay, so a late ad is not shown.
                if (splashAdContainerHided) {
                    return
                }
                // Set before show, so a timeout message arriving while the ad plays is ignored.
                splashAdHasLoaded = true
                splashAd = ad
                splashAd?.show(splashAdContainer, object : HBSplashAdListener {
                    override fun onAdClicked() {
                        // Each ad event is logged twice: once under the vendor-specific name and
                        // once under the general "ad" name.
                        HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementSplash, "clicked")
                        HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "clicked")
                    }

                    // Every dismissal type ends the same way, hiding the overlay; only the logged
                    // label differs.
                    override fun onAdDismissed(dismissedType: HBSplashAdListener.DismissedType, dismissedMessage: String) {
                        when (dismissedType) {
                            HBSplashAdListener.DismissedType.SKIP -> {
                                HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementSplash, "skipped")
                                HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "skipped")
                            }
                            HBSplashAdListener.DismissedType.TIME_OVER -> {
                                HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementSplash, "time_over")
                                HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "time_over")
                            }
                            else -> {
                                HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementSplash, "dismissed_other")
                                HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "dismissed_other")
                            }
                        }
                        hideSplashAdContainer(action)
                    }

                    override fun onAdViewed() {
                        HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementSplash, "viewed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "viewed")
                    }
                })
            }

            override fun onFailed(message: String) {
                hideSplashAdContainer(action)
            }
        })
    }

    /**
     * Builds and shows a SimpleAlert; a null confirmText and action are passed straight to it.
     */
    private fun showAlert(title: String, message: String, confirmText: String? = null, action: (() -> Unit)? = null) {
        SimpleAlert(this, title, message, confirmText).apply {
            setConfirmListener(action)
        }.show()
    }

    /**
     * A user who is not logged in only gets the login dialog, and no request is sent.
     */
    fun withdraw(userPayment: String, withdrawCount: Int) {
        if (!UserInfoManager.isLogin()) {           // 未登录则拉起授权
            showDialog(WeixinLoginAlert(this))
            return
        }
        WithdrawRequestHelper.withdraw(
            userPayment, withdrawCount,
            0,
            object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // Only code 0 updates the cached cash and coins and posts
                    // UserInfoChangedEvent; org.json's opt calls give "" or 0 for missing fields.
                    if (resultData.code == 0) {
                        val dataObj = resultData.data as JSONObject
                        UserInfoManager.getUserInfo().totalCash = dataObj.optString("userTotalCash")
                        UserInfoManager.getUserInfo().totalCoins = dataObj.optInt("userTotalCoins")
                        EventBus.getDefault().post(UserInfoChangedEvent())
                    }
                    // Shown for every successful response, success or not, with the server's msg
                    // as title; confirming moves to the music tab.
                    showAlert(resultData.msg, "继续猜歌", action = { jumpToTab(TAB_MUSIC) })
                }

                override fun onResponseFailed() {
                    Toast.makeText(this@MainActivity, "网络请求出错了", Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun tryToFetchRedPackage() {
        TaskRequestHelper.isRedPackageFetched(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val dataObj = resultData.data as JSONObject
                // A missing isFetched field reads as 0, so the alert is shown in that case too.
                if (dataObj.optInt("isFetched", 0) == 0) {      // 未领取则拉起红包弹框领取
                    RedPacketAlert(this@MainActivity).apply {
                        setOnClickListener {
                            // The interstitial has no follow-up action and the fetch request is
                            // sent at the same time, so neither waits for the other.
                            showInterstitialAd("enter_red_package",
                                Constants.adPlacementRedPackageInterstitial)
                            TaskRequestHelper.fetchEnterRedPackage(object : BaseCallback() {
                                override fun onResponseSucceed(resultData: ResultData) {
                                    // A non-zero code is treated as the packet being already
                                    // taken, and a toast is shown.
                                    if (resultData.code != 0) {
                                        Toast.makeText(this@MainActivity, "已经领取过红包啦~", Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                    val dataObj = resultData.data as JSONObject
                                    val reward = dataObj.optString("reward")
                                    // The got alert shows the server's reward text; its listener
                                    // plays the red packet reward video.
                                    RedPacketGotAlert(this@MainActivity, reward).apply {
                                        listener = {
                                            AdHelper.showRewardVideoAd(
                                                this@MainActivity, "enter_red_package",
                                                Constants.adPlacementRedPackageRewardVideo)
                                        }
                                    }.also {
                                        this@MainActivity.showDialog(it)
                                    }
                                    // Updates the cached totals from the same response; no
                                    // UserInfoChangedEvent is posted here.
                                    UserInfoManager.getUserInfo().apply {
                                        totalCash = dataObj.optString("userTotalCash")
                                        totalCoins = dataObj.optInt("userTotalCoins")
                                    }
                                }
                            })
                        }
                    }.also {
                        showDialog(it)
                    }
                }
            }
        })
    }

    /**
     * Routes through the bottom bar, whose listener moves the pager; an unknown tab name does
     * nothing.
     */
    fun jumpToTab(tab: String) {
        when (tab) {
            TAB_MUSIC -> bottomNavigationView.selectedItemId = R.id.navigation_music
            TAB_RANK -> bottomNavigationView.selectedItemId = R.id.navigation_rank
            TAB_TASK -> bottomNavigationView.selectedItemId = R.id.navigation_task
            TAB_ME -> bottomNavigationView.selectedItemId = R.id.navigation_me
        }
    }

    override fun handleMessage(msg: Message?) {
        // Once a splash ad has loaded, its dismissal hides the overlay, so the timeout does
        // nothing.
        if (splashAdHasLoaded) {
            return
        }
        when (msg?.what) {
            MESSAGE_HIDE_SPLASH_AD_CONTAINER -> {
                hideSplashAdContainer {
                    tryToFetchRedPackage()
                }
            }
        }
    }

    override fun onBackPressed() {
        // From any other tab, back first returns to the music tab with a smooth scroll.
        if (viewPager.currentItem != getTabPosition(TAB_MUSIC)) {
            viewPager.setCurrentItem(getTabPosition(TAB_MUSIC), true)
            return
        }
        if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitial)) {
            // Only when the random draw passes is an interstitial tried; otherwise the
            // double-press exit applies.
            if (backInterstitialEnable()) {
                HBAnalytics.logEvent(this, "ad", Constants.adPlacementInterstitial, "load")
                // A cached ad is shown and the activity finishes when it closes or fails; without
                // one, an ad is preloaded for a later press and this press falls through to the
                // exit check.
                if (HBInterstitialAdManager.existValidAd(Constants.adPlacementInterstitial)) {
                    showInterstitialAd("back_to_launcher", Constants.adPlacementInterstitial) {
                        finish()
                    }
                    return
                } else {
                    HBInterstitialAdManager.preloadAd(this, Constants.adPlacementInterstitial)
                }
            }
        }
        // The second press within the window exits through the default back handling.
        if (backClicked) {
            super.onBackPressed()
            return
        }
        backClicked = true
        // a second back press within 3 seconds exits
        handler.postDelayed({
            backClicked = false
        }, 3000)
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show()
    }

    /**
     * Logs a load event, then runs actionListener when the placement is disabled, loading fails,
     * or the shown ad closes or fails; viewing or clicking does not run it.
     */
    fun showInterstitialAd(desc: String, adPlacement: String, actionListener: (() -> Unit)? = null) {
        HBAnalytics.logEvent(this, "ad", adPlacement, "load")
        if (!HBInterstitialAdManager.isAdPlacementEnable(adPlacement)) {
            actionListener?.invoke()
            HBAnalytics.logEvent(this, "ad", adPlacement, "disable")
            return
        }

        HBInterstitialAdManager.loadAd(this, adPlacement, object : HBAdLoadListener<HBInterstitialAd> {
            override fun onSucceed(ad: HBInterstitialAd) {
                // Releases the previous interstitial before keeping the new one, so only one is
                // held at a time.
                interstitialAd?.release()
                interstitialAd = ad
                interstitialAd?.show(object : HBInterstitialAdListener {
                    override fun onAdViewed() {
                        HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "viewed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "viewed")
                    }

                    override fun onAdClosed() {
                        // Preloads the next ad on close, so a later back press can find a valid
                        // one.
                        HBInterstitialAdManager.preloadAd(this@MainActivity, adPlacement)
                        HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "closed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "closed")
                        actionListener?.invoke()
                    }

                    override fun onAdClicked() {
                        HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "clicked")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "clicked")
                    }

                    override fun onAdFailed(dismissedMessage: String) {
                        HBAnalytics.logEvent(this@MainActivity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "failed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "failed")
                        actionListener?.invoke()
                    }
                }, this@MainActivity)
            }

            override fun onFailed(message: String) {
                // A failed load also preloads, so the next attempt may find a ready ad.
                HBInterstitialAdManager.preloadAd(this@MainActivity, adPlacement)
                HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "failed")
                actionListener?.invoke()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Sets dark status bar text each time the screen resumes.
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        // Registered here and unregistered in onPause, so the two calls always pair; unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    /**
     * One instance is kept so the same object is registered and unregistered.
     */
    private var receiver = HomeReceiver()

    /**
     * Listens for the close-system-dialogs broadcast and logs a home press when its reason extra
     * equals "homekey"; other reasons are ignored.
     */
    class HomeReceiver : BroadcastReceiver() {
        companion object {
            private const val SYSTEM_DIALOG_REASON_KEY = "reason"
            private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                if (reason == SYSTEM_DIALOG_REASON_HOME_KEY) {
                    // A null context skips the log.
                    context?.run { HBAnalytics.logEvent(this, "main", "home_clicked") }
                }
            }
        }
    }
}
