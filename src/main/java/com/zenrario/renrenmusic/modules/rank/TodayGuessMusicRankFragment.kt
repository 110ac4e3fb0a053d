/*
 * Shows today's guessing-game ranking inside MainActivity and keeps it up to date. The adapter is
 * built in onAttach and bound to the RecyclerView in onViewCreated. requestTodayGuessMusicRankInfo
 * fills it once when the message queue first goes idle, and again whenever a UserInfoChangedEvent
 * or MusicInfoChangedEvent arrives through EventBus. Each successful response replaces the rank
 * rows and the user's own rank, stores the user's correct-guess count in MMKV, refreshes the
 * permanent notification and redraws the list. EventBus registration follows the view:
 * onCreateView registers and onDestroyView unregisters.
 */
package com.zenrario.renrenmusic.modules.rank

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.keepalive.HBPermanentUtils
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.MusicInfoChangedEvent
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class TodayGuessMusicRankFragment: Fragment() {

    /**
     * Set by casting the context, so this fragment must be attached to a MainActivity.
     */
    private lateinit var activity: MainActivity

    /**
     * Built in onAttach, before any view exists, so onViewCreated can bind it straight away.
     */
    var rankAdapter: RankAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity = context as MainActivity
        rankAdapter = RankAdapter(activity)


        rankAdapter?.rankType = RankAdapter.RANK_TYPE_TODAY_GUESSMUSIC
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Pairs with the unregister in onDestroyView, so a view that is created again registers
        // once more without a duplicate.
        EventBus.getDefault().register(this)

        return inflater.inflate(R.layout.fragment_today_guessmusic_rank, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        requestTodayGuessMusicRankInfo()
    }

    override fun onResume() {
        super.onResume()

        HBAnalytics.logEvent(activity, "today_guess_music_rank_fragment",
            "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rankRecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = rankAdapter
        }

        // Defers the first request until the queue has no pending messages; returning false
        // removes the handler after this single run.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                requestTodayGuessMusicRankInfo()

                return false
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MusicInfoChangedEvent) {

        requestTodayGuessMusicRankInfo()

    }

    private fun requestTodayGuessMusicRankInfo() {
        MusicRequestHelper.getTodayGuessMusicRankInfo(object: BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data as JSONObject

                val list: JSONArray? = data.optJSONArray("list")

                // Gson gives null for an absent list, which stands for no rows.
                val rankList = Gson().fromJson<List<RankInfo>>(
                    list?.toString(), object : TypeToken<List<RankInfo?>?>() {}.type
                ) ?: emptyList()

                // Clear then addAll replaces the rows in place, so refreshes triggered by repeated
                // events do not stack duplicates.
                rankAdapter?.rankInfoList?.clear()
                rankAdapter?.rankInfoList?.addAll(rankList)

                val userRankInfo = data.optJSONObject("userRankInfo")
                // When userRankInfo is missing, Gson receives a null string and returns null, so
                // the adapter's userRankInfo becomes null.
                rankAdapter?.userRankInfo = Gson().fromJson<UserRankInfo>(userRankInfo?.toString(),
                    UserRankInfo::class.java)

                // With no user rank the count falls back to 0; for example, a response without
                // userRankInfo writes 0 under MMKV_TODAY_GUESS_MUSIC_SUCCESS_NUM.
                val todayGuessMusicNum = rankAdapter?.userRankInfo?.todayGuessMusicNum ?: 0
                HBMMKV.putInt(
                    "MMKV_TODAY_GUESS_MUSIC_SUCCESS_NUM",
                    todayGuessMusicNum
                )
                // 刷新常驻通知栏
                HBPermanentUtils.refreshNotification()


                // Redraws only after both the rows and userRankInfo have been replaced, so every
                // bind sees the same response.
                rankAdapter?.notifyDataSetChanged()
            }
        })
    }
}
