/*
 * Drives the task screen, which shows four lists: breakthrough stages, guess-music tasks, sign-in
 * entries and daily tasks. Each list is held in a mutable list that its adapter is built on. Every
 * list loads the same way: a TaskRequestHelper call, a Gson parse of the returned JSON array, an
 * in-place refill and a notifyDataSetChanged. A click either sends the user elsewhere (the music
 * tab, an interstitial or a reward video) or claims a reward; a successful claim copies the new
 * totals into UserInfoManager, shows a CustomAlert through MainActivity and reloads the list it
 * came from. The first load waits until the main queue goes idle after the view is built. Later
 * reloads come from EventBus events received while a view exists, and from onResume after the user
 * leaves for a daily task.
 */
package com.zenrario.renrenmusic.modules.task

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.MusicInfoChangedEvent
import com.zenrario.renrenmusic.common.OnItemClickListener
import com.zenrario.renrenmusic.common.RefreshTaskEvent
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.modules.music.CustomAlert
import com.zenrario.renrenmusic.modules.music.CustomAlertType
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.TaskRequestHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class GuessMusicTaskFragment : Fragment() {
    /**
     * Set in onAttach by a cast, so hosting this fragment in any activity other than MainActivity
     * throws ClassCastException there. Every toast, ad, dialog and analytics call below goes
     * through it.
     */
    private lateinit var activity: MainActivity

    var startFromTask = false
    var expressAd: HBExpressAd? = null

    /**
     * Each list is a val that its request method refills in place, and the click listeners read
     * entries from it by adapter position.
     */
    val guessMusicTaskDataList: MutableList<GuessMusicTaskData> = ArrayList()
    val guessMusicTaskAdapter = GuessMusicTaskAdapter(guessMusicTaskDataList)
    val breakthroughDataList: MutableList<BreakthroughData> = ArrayList()
    val breakthroughAdapter = BreakthroughAdapter(breakthroughDataList)
    val signInDataList: MutableList<SignInData> = ArrayList()
    val signInAdapter = SignInAdapter(signInDataList)
    val dailyTaskDataList: MutableList<DailyTaskData> = ArrayList()
    val dailyTaskAdapter = DailyTaskAdapter(dailyTaskDataList)

    companion object {
        const val TAG = "GuessMusicJobFragment"
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // EventBus throws if the same subscriber registers twice, so this must stay paired with
        // the unregister in onDestroyView. Events then arrive only while there is a view whose
        // lists the handlers can refresh.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_guess_music_task, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    override fun onDestroyView() {
        // Lets the daily task adapter go, which stops its countdowns.
        requireView().findViewById<RecyclerView>(R.id.dailyTaskRecyclerView).adapter = null
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(musicInfo: MusicInfoChangedEvent) {
        // Reloads only the guess-music and daily lists; the breakthrough and sign-in lists are
        // left as they are.
        requestGuessMusicTaskList()
        requestDailyTaskDataList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTaskEvent(event: RefreshTaskEvent) {
        requestDailyTaskDataList()
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before the request, so a later resume that did not come from a daily
        // task does not reload again.
        if (startFromTask) {
            startFromTask = false
            requestDailyTaskDataList()
        }


        // Logged on every resume, including each return from another tab or an ad.
        HBAnalytics.logEvent(activity, "task_fragment", "viewed")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val breakthroughRecyclerView =
            requireView().findViewById<RecyclerView>(R.id.breakthroughRecyclerView)
        breakthroughRecyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        breakthroughRecyclerView.adapter = breakthroughAdapter
        // The adapter gets the screen width minus the pixel value dp2Px returns for 44.
        breakthroughAdapter.recyclerViewWidth = HBDisplayUtil.screenWidth(activity) - HBDisplayUtil.dp2Px(activity, 44F).toInt()
        breakthroughAdapter.listener = object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {

                val breakthroughData = breakthroughDataList[position]
                // Only status 1 reacts. Any other status returns before the analytics event, so
                // nothing is logged for it.
                if (breakthroughData.status != 1) {
                    return
                } else {

                    HBAnalytics.logEvent(activity, "breakthrough_clicked", "breakthrough_clicked")


                    // 根据 adType 判断是什么类型的广告
                    val adType = breakthroughData.adType
                    // In both ad branches the reward is requested only from the ad's completion
                    // callback. An adType that matches neither placement type logs the click and
                    // does nothing else.
                    if (adType == AdPlacementType.INTERSTITIAL.typeId) {
                        // 插屏广告
                        activity.showInterstitialAd(
                            "breakthrough",
                            Constants.adPlacementInterstitial
                        ) {
                            getBreakthroughReward(breakthroughData.taskId)
                        }
                    } else if (adType == AdPlacementType.REWARD_VIDEO.typeId) {
                        // 激励视频
                        Toast.makeText(
                            activity,
                            "看视频闯关中..",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The toast appears before the video is requested. The video is tagged
                        // with TOP_RED_PACKAGE's idName, and that same name also goes to the
                        // reward request below.
                        AdHelper.showRewardVideoAd(
                            activity,
                            TaskId.TOP_RED_PACKAGE.idName,
                            Constants.adPlacementRewardVideo
                        ) {
                            getBreakthroughReward(breakthroughData.taskId)
                        }
                    }
                }

            }

        }

        // The only paths that claim a breakthrough go through an ad, so the whole section is
        // hidden when ads are off. Its list is still requested at idle.
        if (!HBAdConfigManager.adEnable) {
            val breakthroughLayout =
                requireView().findViewById<RelativeLayout>(R.id.breakthroughLayout)
            breakthroughLayout.visibility = View.GONE
        }


        val guessMusicTaskRecyclerView =
            requireView().findViewById<RecyclerView>(R.id.guessMusicTaskRecyclerView)
        // Two columns, and the grid never scrolls vertically on its own; nested scrolling is also
        // turned off below.
        val layoutManager = object : GridLayoutManager(activity, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        guessMusicTaskRecyclerView.layoutManager = layoutManager

        guessMusicTaskRecyclerView.adapter = guessMusicTaskAdapter
        guessMusicTaskRecyclerView.isNestedScrollingEnabled = false
        guessMusicTaskAdapter.listener = object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {

                val status = guessMusicTaskDataList[position].status
                if (status == TaskStatus.TODO.value) {
                    // switch tab
                    activity.jumpToTab(MainActivity.TAB_MUSIC)
                } else if (status == TaskStatus.CAN_GET.value) {
                    // get reward.
                    TaskRequestHelper.getGuessMusicTaskReward(
                        guessMusicTaskDataList[position].musicPosition,
                        object : BaseCallback() {
                            override fun onResponseSucceed(result: ResultData) {
                                if (result.code != 0) {
                                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                                } else {
                                    val data = result.data as JSONObject
                                    val rewardType = data.optInt("rewardType")
                                    val reward = data.optString("reward")
                                    val multiple = data.optString("multiple")
                                    // The server's totals overwrite the cached user totals before
                                    // the dialog opens.
                                    UserInfoManager.getUserInfo().totalCash =
                                        data.optString("userTotalCash")
                                    UserInfoManager.getUserInfo().totalCoins =
                                        data.optInt("userTotalCoins")
                                    val isShowVideo = data.optInt("isShowVideo")
                                    val dialog = CustomAlert(
                                        activity,
                                        CustomAlertType.GUESS_MUSIC_TASK,
                                        rewardType,
                                        reward,
                                        0,
                                        0,
                                        multiple,
                                        isShowVideo
                                    )
                                    dialog.ownerActivity = activity
                                    activity.showDialog(dialog)

                                    // Reloaded so the claimed task shows its new status. The
                                    // dialog does not wait for this request.
                                    requestGuessMusicTaskList()
                                }
                            }

                        })
                } else if (status == TaskStatus.DONE.value) {
                    // do nothing
                }
                // Logged for every click, whatever the status, and before any reward answer
                // arrives.
                HBAnalytics.logEvent(activity, "guess_music_task_clicked", "guess_music_task_clicked")
            }
        }


        val signInRecyclerView = requireView().findViewById<RecyclerView>(R.id.signInRecyclerView)
        signInRecyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        signInRecyclerView.adapter = signInAdapter
        signInAdapter.listener = object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {

                val signInData = signInDataList[position]
                if (signInData.status != 1) {
                    return
                } else {
                    // The claim is sent before the analytics event. The sign-in list is reloaded
                    // only when the claim succeeds.
                    getSignInReward(signInData.checkPoint)

                    HBAnalytics.logEvent(activity, "sign_clicked", "sign_clicked")

                }

            }

        }


        val dailyTaskRecyclerView =
            requireView().findViewById<RecyclerView>(R.id.dailyTaskRecyclerView)
        dailyTaskRecyclerView.layoutManager =
            LinearLayoutManager(activity)
        dailyTaskRecyclerView.adapter = dailyTaskAdapter
        dailyTaskAdapter.listener = object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {

                val status = dailyTaskDataList[position].status
                if (status == TaskStatus.TODO.value) {
                    todoTask(dailyTaskDataList[position])
                } else if (status == TaskStatus.CAN_GET.value) {
                    canGetTask(dailyTaskDataList[position])

                }
            }

        }

        // onViewCreated runs on the main thread, so this is the main queue. The four loads wait
        // until pending messages, such as the first layout work, are done.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {

            override fun queueIdle(): Boolean {
                // 这里启动耗时操作
                requestBreakthroughList()
                requestGuessMusicTaskList()
                requestSignInDataList()
                requestDailyTaskDataList()
                // Returning false removes the handler, so this first load happens once per created
                // view.
                return false
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userInfoChangedEvent: UserInfoChangedEvent) {
        // A change to the user reloads all four lists, because each list's status can depend on
        // the user.
        requestGuessMusicTaskList()
        requestDailyTaskDataList()
        requestBreakthroughList()
        requestSignInDataList()
    }

    private fun requestDailyTaskDataList() {
        TaskRequestHelper.getDailyTaskList(object : BaseCallback() {
            override fun onResponseSucceed(result: ResultData) {
                // An answer without an array, such as a refusal with a non-zero code, leaves the
                // list as it is.
                val jsonArray = result.data as? JSONArray ?: return
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds DailyTaskData objects instead of generic maps.
                val dailyTaskDataList = Gson().fromJson<List<DailyTaskData>>(
                    jsonArray.toString(),
                    object : TypeToken<List<DailyTaskData>>() {}.type
                )
                // The local result shadows the field of the same name, which is why the field is
                // reached through this@GuessMusicTaskFragment.
                this@GuessMusicTaskFragment.dailyTaskDataList.clear()
                this@GuessMusicTaskFragment.dailyTaskDataList.addAll(dailyTaskDataList.filter {
                    // Keeps tasks whose id maps to a known TaskId, and drops WATCH_VIDEO_AD
                    // entries unless the reward video placement is enabled. For example, ids
                    // mapping to DAILY_GUESS_MUSIC, WATCH_VIDEO_AD and UNKNOWN keep only the first
                    // entry when the placement is off, and the first two when it is on.
                    getTaskId(it.taskId) != TaskId.UNKNOWN && (HBRewardVideoAdManager.isAdPlacementEnable(
                        Constants.adPlacementRewardVideo
                    ) || getTaskId(it.taskId) != TaskId.WATCH_VIDEO_AD)
                })

                dailyTaskAdapter.notifyDataSetChanged()
            }

        })
    }

    private fun requestSignInDataList() {
        TaskRequestHelper.getSignTaskList(object : BaseCallback() {
            override fun onResponseSucceed(result: ResultData) {
                // Same pattern as the daily list but without a filter. An answer without an array
                // leaves the current entries in place.
                val jsonArray = result.data as? JSONArray ?: return
                val signInDataList = Gson().fromJson<List<SignInData>>(
                    jsonArray.toString(),
                    object : TypeToken<List<SignInData>>() {}.type
                )
                this@GuessMusicTaskFragment.signInDataList.clear()

                this@GuessMusicTaskFragment.signInDataList.addAll(signInDataList)
                signInAdapter.notifyDataSetChanged()
            }

        })
    }

    private fun requestBreakthroughList() {
        TaskRequestHelper.getBreakthroughList(object : BaseCallback() {
            override fun onResponseSucceed(result: ResultData) {
                // A non-array answer returns early here too, so the breakthrough list keeps its
                // previous stages.
                val jsonArray = result.data as? JSONArray ?: return
                val breakthroughDataList = Gson().fromJson<List<BreakthroughData>>(
                    jsonArray.toString(),
                    object : TypeToken<List<BreakthroughData>>() {}.type
                )
                this@GuessMusicTaskFragment.breakthroughDataList.clear()
                this@GuessMusicTaskFragment.breakthroughDataList.addAll(breakthroughDataList)
                breakthroughAdapter.notifyDataSetChanged()

            }

        })
    }

    /**
     * Public, unlike the other loaders. No local name shadows the field here, so the field needs
     * no qualifier.
     */
    fun requestGuessMusicTaskList() {
        TaskRequestHelper.getGuessMusicTaskList(object : BaseCallback() {
            override fun onResponseSucceed(result: ResultData) {
                val jsonArray = result.data as? JSONArray ?: return
                val taskDataList = Gson().fromJson<List<GuessMusicTaskData>>(
                    jsonArray.toString(),
                    object : TypeToken<List<GuessMusicTaskData>>() {}.type
                )

                guessMusicTaskDataList.clear()
                guessMusicTaskDataList.addAll(taskDataList)
                guessMusicTaskAdapter.notifyDataSetChanged()


            }

        })
    }

    /**
     * Runs only from an ad's completion callback. A non-zero code shows the server's msg and
     * reloads nothing. On success it copies the totals, shows a BREAKTHROUGH alert and reloads the
     * stages. Unlike the other claims, it passes no isShowVideo argument to CustomAlert.
     */
    private fun getBreakthroughReward(taskId: Int) {
        TaskRequestHelper.getBreakthroughReward(taskId, object : BaseCallback() {

            override fun onResponseSucceed(result: ResultData) {
                if (result.code != 0) {
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()

                } else {
                    val data = result.data as JSONObject
                    val rewardType = data.optInt("rewardType")
                    val reward = data.optString("reward")
                    val multiple = data.optString("multiple")
                    UserInfoManager.getUserInfo().totalCash = data.optString("userTotalCash")
                    UserInfoManager.getUserInfo().totalCoins = data.optInt("userTotalCoins")
                    val dialog = CustomAlert(
                        activity,
                        CustomAlertType.BREAKTHROUGH,
                        rewardType,
                        reward,
                        0,
                        0,
                        multiple,
                    )
                    dialog.ownerActivity = activity
                    activity.showDialog(dialog)

                    requestBreakthroughList()
                }
            }

        })

    }

    /**
     * Claims one sign-in entry by its checkPoint. On success it copies the totals, shows a SIGN_IN
     * alert carrying the server's isShowVideo value and reloads the sign-in list. On failure it
     * only shows the server's msg.
     */
    fun getSignInReward(checkPoint: Int) {
        TaskRequestHelper.getSignInReward(checkPoint, object : BaseCallback() {

            override fun onResponseSucceed(result: ResultData) {
                if (result.code != 0) {
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()

                } else {
                    val data = result.data as JSONObject
                    val rewardType = data.optInt("rewardType")
                    val reward = data.optString("reward")
                    val multiple = data.optString("multiple")
                    UserInfoManager.getUserInfo().totalCash = data.optString("userTotalCash")
                    UserInfoManager.getUserInfo().totalCoins = data.optInt("userTotalCoins")
                    val isShowVideo = data.optInt("isShowVideo")
                    val dialog = CustomAlert(
                        activity,
                        CustomAlertType.SIGN_IN,
                        rewardType,
                        reward,
                        0,
                        0,
                        multiple,
                        isShowVideo
                    )
                    dialog.ownerActivity = activity
                    activity.showDialog(dialog)

                    requestSignInDataList()
                }
            }

        })
    }

    /**
     * Shows one interstitial for each status-1 entry in the current sign-in list, and claims that
     * entry's checkPoint when the ad finishes.
     */
    private fun autoCheck() {
        for (signInData in signInDataList) {
            if (signInData.status == 1) {
                // 可以领取
                activity.showInterstitialAd(
                    "sign_in",
                    Constants.adPlacementInterstitial
                ) {
                    // signInData is captured fresh on each loop pass, so every ad callback claims
                    // its own entry even when several are pending.
                    getSignInReward(signInData.checkPoint)
                }
            }
        }
    }

    /**
     * Task ids other than DAILY_GUESS_MUSIC and WATCH_VIDEO_AD fall through the when and do
     * nothing.
     */
    private fun todoTask(dailyTaskData: DailyTaskData) {
        when (dailyTaskData.taskId) {
            TaskId.DAILY_GUESS_MUSIC.value -> {
                startFromTask = true
                activity.jumpToTab(MainActivity.TAB_MUSIC)
            }
            // The flag is set before the video starts, so returning to this fragment reloads the
            // daily list whether or not the video was finished.
            TaskId.WATCH_VIDEO_AD.value -> {
                startFromTask = true
                Toast.makeText(activity, "看视频领取奖励中..", Toast.LENGTH_SHORT).show()
                AdHelper.showRewardVideoAd(
                    activity,
                    TaskId.WATCH_VIDEO_AD.idName,
                    Constants.adPlacementRewardVideo
                ) {
                    // The claim is sent only from the ad's completion callback, so the reward goes
                    // through only after the video.
                    canGetTask(dailyTaskData)
                }
            }
        }
    }

    private fun canGetTask(dailyTaskData: DailyTaskData) {
        // 领取金币的任务。
        TaskRequestHelper.getDailyTaskReward(
            dailyTaskData.taskId,
            dailyTaskData.musicPosition,
            object : BaseCallback() {
                override fun onResponseSucceed(result: ResultData) {
                    if (result.code != 0) {
                        Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                    } else {
                        val data = result.data as JSONObject
                        val rewardType = data.optInt("rewardType")
                        val reward = data.optString("reward")
                        val multiple = data.optString("multiple")
                        UserInfoManager.getUserInfo().totalCash = data.optString("userTotalCash")
                        UserInfoManager.getUserInfo().totalCoins = data.optInt("userTotalCoins")
                        val isShowVideo = data.optInt("isShowVideo")

                        val dialog = CustomAlert(
                            activity,
                            CustomAlertType.DAILY_TASK,
                            rewardType,
                            reward,
                            0,
                            0,
                            multiple,
                            isShowVideo
                        )
                        dialog.ownerActivity = activity
                        activity.showDialog(dialog)

                        requestDailyTaskDataList()
                    }
                }

            })
        // Logged as soon as the request is sent, so failed claims and claims made after a video
        // are counted as well.
        HBAnalytics.logEvent(activity, "daily_task_clicked", "daily_task_clicked")
    }

}
