/*
 * Shows the sign-in strip and the daily task list, and lets the user claim their rewards. Both
 * lists are filled from TaskRequestHelper answers and parsed with Gson into lists that the
 * adapters hold by reference, so each reload clears and refills them in place. Every claim first
 * shows an interstitial or reward video ad. A reward request follows, and its answer updates the
 * UserInfoManager totals, opens a CustomAlert and reloads the matching list. EventBus events also
 * reload the daily list, and so does a flag that is set before the user leaves for a task.
 */
package com.zenrario.renrenmusic.modules.task

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.AdHelper
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.MusicInfoChangedEvent
import com.zenrario.renrenmusic.common.OnItemClickListener
import com.zenrario.renrenmusic.common.RefreshTaskEvent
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

class DailyTaskFragment : Fragment() {
    private companion object {
        const val TAG = "DailyJobFragment"
    }

    /**
     * Set in onAttach, where the cast throws unless the host is a MainActivity; ad, dialog, toast
     * and tab calls all go through it.
     */
    private lateinit var activity: MainActivity
    private var startFromTask: Boolean = false // 是否从去完成跳转来领取的

    // 签到的列表
    private val signInDataList = mutableListOf<SignInData>()
    /**
     * The adapter keeps this same list object, so reloads change its contents instead of assigning
     * a new list.
     */
    private val signInAdapter = SignInAdapter(signInDataList)

    // 日任务列表
    private val dailyTaskDataList = mutableListOf<DailyTaskData>()
    private val dailyTaskAdapter = DailyTaskAdapter(dailyTaskDataList)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists and the lists can be redrawn.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_daliy_task, container, false)
    }

    override fun onDestroyView() {
        // Lets the daily task adapter go, which stops its countdowns.
        requireView().findViewById<RecyclerView>(R.id.dailyTaskRecyclerView).adapter = null
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both events reload only the daily task list; the sign-in list is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MusicInfoChangedEvent) {
        requestDailyTaskDataList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTaskEvent(event: RefreshTaskEvent) {
        requestDailyTaskDataList()
    }

    override fun onResume() {
        super.onResume()
        if (startFromTask) {
            startFromTask = false
            requestDailyTaskDataList()
        }
        HBAnalytics.logEvent(activity, "daily_job_fragment", "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 签到
        val signInRecyclerView = requireView().findViewById<RecyclerView>(R.id.signInRecyclerView)
        signInRecyclerView.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        signInRecyclerView.adapter = signInAdapter
        signInAdapter.listener = object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                val data = signInDataList[position]
                // Only entries with status 1 start a claim; the reward request is sent from the ad
                // callback, using the checkPoint captured from this entry.
                when (data.status) {
                    1 -> {
                        HBAnalytics.logEvent(activity, "sign_clicked", "sign_clicked")
                        activity.showInterstitialAd(
                            "sign_in",
                            Constants.adPlacementInterstitial
                        ) { getSignInReward(data.checkPoint) }
                    }
                    else -> return
                }
            }
        }

        // 日任务
        val dailyTaskRecyclerView =
            requireView().findViewById<RecyclerView>(R.id.dailyTaskRecyclerView)
        dailyTaskRecyclerView.layoutManager = LinearLayoutManager(activity)
        dailyTaskRecyclerView.adapter = dailyTaskAdapter
        dailyTaskAdapter.listener = object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                val status = dailyTaskDataList[position].status
                if (status == TaskStatus.TODO.value) {
                    // 去完成
                    todoTask(dailyTaskDataList[position])
                } else if (status == TaskStatus.CAN_GET.value) {
                    // 领取奖励
                    // Taken now, as the list may be reloaded while the ad shows.
                    val dailyTaskData = dailyTaskDataList[position]
                    activity.showInterstitialAd(
                        "guess_music_task",
                        Constants.adPlacementInterstitial
                    ) { canGetTask(dailyTaskData) }
                }
            }
        }

        // The first loads wait until the main thread's message queue has nothing pending;
        // returning false removes the handler, so they run once per view creation.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                requestSignInDataList()
                requestDailyTaskDataList()
                return false
            }
        })
    }

    private fun requestSignInDataList() {
        TaskRequestHelper.getSignTaskList(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // An answer without an array, such as a refusal with a non-zero code, leaves the
                // list as it is; the array is re-serialized so Gson can map it.
                val array = data.data as? JSONArray ?: return
                val signInList =
                    Gson().fromJson<List<SignInData>>(
                        array.toString(),
                        object : TypeToken<List<SignInData?>?>() {}.type
                    )
                signInDataList.clear()
                signInDataList.addAll(signInList)
                signInAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun requestDailyTaskDataList() {
        TaskRequestHelper.getDailyTaskList(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // Same guard as the sign-in load: an answer without an array leaves the daily list
                // untouched.
                val array = data.data as? JSONArray ?: return
                val dataList =
                    Gson().fromJson<List<DailyTaskData>>(
                        array.toString(),
                        object : TypeToken<List<DailyTaskData?>?>() {}.type
                    )
                dailyTaskDataList.clear()
                // Entries whose taskId getTaskId maps to TaskId.UNKNOWN are dropped, so later
                // clicks only see known ids; for example, a reply with three tasks, one with an
                // unrecognised id, shows two rows.
                dailyTaskDataList.addAll(dataList.filter { d -> getTaskId(d.taskId) != TaskId.UNKNOWN })
                dailyTaskAdapter.notifyDataSetChanged()
            }
        })
    }

    // 完成任务
    private fun todoTask(taskData: DailyTaskData) {
        // Only the two listed ids are handled; any other id returns before startFromTask is set,
        // so no reload follows on resume.
        when (taskData.taskId) {
            TaskId.DAILY_GUESS_MUSIC.value -> {
                // The guess-music task is done on the music tab, so this only switches there.
                activity.jumpToTab(MainActivity.TAB_MUSIC)
            }
            TaskId.WATCH_VIDEO_AD.value -> {
                Toast.makeText(activity, "看视频领取奖励中..", Toast.LENGTH_SHORT).show()
                // The claim is sent from the callback given to showRewardVideoAd, so the user does
                // not have to press claim afterwards.
                AdHelper.showRewardVideoAd(
                    activity,
                    TaskId.WATCH_VIDEO_AD.idName,
                    Constants.adPlacementRewardVideo
                ) { canGetTask(taskData) }
            }
            else -> return
        }
        // The list is reloaded when the fragment resumes after the task.
        startFromTask = true
    }

    // 领取签到奖励
    fun getSignInReward(checkPoint: Int) {
        TaskRequestHelper.getSignInReward(
            checkPoint,
            object : BaseCallback() {
                override fun onResponseSucceed(data: ResultData) {
                    // A non-zero code shows the server message and stops, leaving the totals and
                    // the list unchanged.
                    if (data.code != 0) {
                        Toast.makeText(activity, data.msg, Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The cast expects a success code to come with an object body; the opt getters
                    // give 0 or an empty string for missing keys.
                    val json = data.data as JSONObject
                    val rewardType = json.optInt("rewardType")
                    val reward = json.optString("reward")
                    val multiple = json.optString("multiple")
                    // The shared user totals are overwritten with the server's values before the
                    // alert opens.
                    UserInfoManager.userInfo.totalCash = json.optString("userTotalCash")
                    UserInfoManager.userInfo.totalCoins = json.optInt("userTotalCoins")

                    val alert = CustomAlert(
                        activity, CustomAlertType.SIGN_IN, rewardType, reward, multiple = multiple
                    )
                    alert.ownerActivity = activity
                    activity.showDialog(alert)
                    // Reloaded so the list shows each checkpoint's status after the claim.
                    requestSignInDataList()
                }
            })
    }

    // 领取日任务奖励
    fun canGetTask(data: DailyTaskData) {
        // The task's id and music position are read here; inside the callback, data refers to the
        // ResultData, which shadows this parameter.
        TaskRequestHelper.getDailyTaskReward(
            data.taskId,
            data.musicPosition,
            object : BaseCallback() {
                override fun onResponseSucceed(data: ResultData) {
                    if (data.code != 0) {
                        Toast.makeText(activity, data.msg, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val json = data.data as JSONObject
                    val rewardType = json.optInt("rewardType")
                    val reward = json.optString("reward")
                    val multiple = json.optString("multiple")
                    UserInfoManager.userInfo.totalCash = json.optString("userTotalCash")
                    UserInfoManager.userInfo.totalCoins = json.optInt("userTotalCoins")
                    val alert = CustomAlert(
                        activity, CustomAlertType.DAILY_TASK, rewardType, reward, multiple = multiple
                    )
                    alert.ownerActivity = activity
                    activity.showDialog(alert)
                    // Reloaded so the list shows the task's status after the claim.
                    requestDailyTaskDataList()
                }
            })
        // Logged as soon as the request is sent, before its answer arrives and whatever that
        // answer is.
        HBAnalytics.logEvent(activity, "daily_task_clicked", "daily_task_clicked")
    }
}
