/*
 * Shows the withdraw ranking in a RecyclerView hosted by MainActivity. onAttach builds a
 * RankAdapter set to the withdraw rank type. onViewCreated attaches it to the list and schedules
 * the first fetch for when the main thread goes idle. User-info and music-info events from
 * EventBus trigger the same fetch again. Each successful response replaces the adapter's rows.
 * Event registration spans onCreateView to onDestroyView.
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnframework.analytics.HBAnalytics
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

class WithdrawRankFragment : Fragment() {
    private var rankAdapter: RankAdapter? = null
    private lateinit var activity: MainActivity

    private fun requestWithdrawRankInfo() {
        MusicRequestHelper.getWithdrawRankInfo(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // The payload must be a JSONArray. It is turned back into JSON text so Gson can
                // map each element to RankInfo, with the TypeToken keeping the generic List type.
                val rankInfoList : List<RankInfo> = Gson().fromJson(
                    (data.data as JSONArray).toString(),
                    object: TypeToken<List<RankInfo>>(){}.type)
                // Clearing before adding replaces the old rows instead of appending, so repeated
                // refreshes never duplicate entries. If no adapter exists, the safe calls skip the
                // whole update.
                rankAdapter?.rankInfoList?.clear()
                rankAdapter?.rankInfoList?.addAll(rankInfoList)
                rankAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast requires the host to be MainActivity. The stored reference later feeds the
        // adapter, layout manager and analytics.
        activity = context as MainActivity
        rankAdapter = RankAdapter(activity)
        rankAdapter?.rankType = RankAdapter.RANK_TYPE_WITHDRAW
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Pairs with unregistering in onDestroyView, so both event handlers run only while this
        // fragment has a view.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_withdraw_rank, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A user info change reloads the ranking, delivered on the main thread so the adapter can be
     * updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        requestWithdrawRankInfo()
    }

    override fun onResume() {
        super.onResume()
        HBAnalytics.logEvent(activity, "withdraw_rank_fragment", "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rankRecyclerView).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(activity)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rankRecyclerView).adapter = rankAdapter
        // Load the rank list once the main thread has gone idle
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                requestWithdrawRankInfo()
                // Returning false removes this handler after its first run, so it causes only one
                // initial load.
                return false
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MusicInfoChangedEvent) {
        requestWithdrawRankInfo()
    }
}
