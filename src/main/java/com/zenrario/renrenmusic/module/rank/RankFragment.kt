/*
 * Shows today's guess-music ranking in a RecyclerView and reloads it from the server. The adapter
 * is made once in onAttach and kept across view rebuilds, and onViewCreated wires it to the list
 * and queues a fetch for when the main thread goes idle. Each successful response replaces the
 * adapter's list and user entry, then redraws all rows. A UserInfoChangedEvent that arrives
 * through EventBus between onCreateView and onDestroyView starts the same fetch.
 */
package com.zenrario.renrenmusic.module.rank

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
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RankFragment : Fragment() {

    private lateinit var mainActivity: MainActivity
    private var rankAdapter: RankAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails with ClassCastException unless the host activity is a MainActivity.
        mainActivity = context as MainActivity
        rankAdapter = RankAdapter(mainActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and unregistered in onDestroyView, so events only arrive while a view
        // exists. Registering again without the matching unregister would make EventBus throw.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rankRecyclerView = requireView().findViewById<RecyclerView>(R.id.rankRecyclerView)
        rankRecyclerView.layoutManager =
            LinearLayoutManager(mainActivity)
        rankRecyclerView.adapter = rankAdapter

        // Returning false removes the handler after one run, so the request is sent once, behind
        // the messages already waiting in the main queue.
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            requestTodayGuessMusicRankInfo()
            false
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun requestTodayGuessMusicRankInfo() {
        MusicRequestHelper.getTodayGuessMusicRankInfo(object :
            BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // Throws ClassCastException if data is not a JSONObject. optJSONArray gives null
                // when list is missing or is not an array.
                val jsonObject = resultData.data as JSONObject
                val rankList = jsonObject.optJSONArray("list")

                val gson = Gson()
                // Gson gives null for an absent list, which stands for no rows.
                val list: List<RankInfo> = gson.fromJson<List<RankInfo>>(
                    rankList?.toString(),
                    object : TypeToken<List<RankInfo?>?>() {}.type
                ) ?: emptyList()

                // The list is cleared before addAll so that the response replaces the old ranking
                // instead of appending to it.
                rankAdapter?.rankInfoList?.clear()
                rankAdapter?.rankInfoList?.addAll(list)
                // Null when userRankInfo is absent, because Gson returns null for null input.
                rankAdapter?.userRankInfo = gson.fromJson(
                    jsonObject.optJSONObject("userRankInfo")?.toString(),
                    UserRankInfo::class.java
                )

                // Full refresh: the item count and view types are worked out again from the new
                // list size.
                rankAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Delivered on the main thread, so the refetch starts there, like the call from the idle
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        requestTodayGuessMusicRankInfo()
    }
}
