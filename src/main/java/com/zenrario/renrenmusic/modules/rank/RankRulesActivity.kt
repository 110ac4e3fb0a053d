/*
 * Shows the guessing-game ranking rules: a toolbar and a go-guess button that both close the
 * screen, a description text, and a list of rank rows. The list starts empty in rankRulesInfoList,
 * which the inner adapter reads directly. When getRankRules succeeds, the callback fills the
 * description, replaces the list contents in place and tells the adapter to redraw. The adapter
 * keeps no copy of the rows, so it stays in step with the list only if each change to the list is
 * followed by notifyDataSetChanged.
 */
package com.zenrario.renrenmusic.modules.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData
import org.json.JSONArray
import org.json.JSONObject

class RankRulesActivity: BaseActivity() {

    /**
     * Declared val and only changed in place; the adapter reads it on every count and bind.
     */
    val rankRulesInfoList = mutableListOf<RankRulesInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank_rules)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).apply {
            text = "猜歌排行榜规则"
        }

        findViewById<TextView>(R.id.gotoGuessMusicTextView).setOnClickListener {
            finish()
        }

        // The adapter is attached before any data arrives, so the list shows zero rows until the
        // request fills rankRulesInfoList.
        findViewById<RecyclerView>(R.id.rankRulesRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@RankRulesActivity)
            adapter = RankRulesAdapter()
        }

        MusicRequestHelper.getRankRules(object: BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data as JSONObject
                // optJSONObject gives null for a missing key, and the ?. calls pass that null on
                // to desc and list.
                val rankRules = data.optJSONObject("rankRules")
                val desc = rankRules?.optString("desc")

                findViewById<TextView>(R.id.rulesDescTextView).apply {
                    // The server text holds literal backslash-n pairs; turning them into real
                    // newlines makes "A\\nB" show on two lines. A null desc sets null text, which
                    // leaves the view blank.
                    text = desc?.replace("\\n","\n")
                }

                val rankIntroduce = data.optJSONObject("rankIntroduce")
                val list: JSONArray? = rankIntroduce?.optJSONArray("list")

                // Gson gives null for an absent list, which stands for no rows.
                val rankRulesInfoList = Gson().fromJson<List<RankRulesInfo>>(
                    list?.toString(), object : TypeToken<List<RankRulesInfo?>?>() {}.type
                ) ?: emptyList()
                // Clear then addAll replaces the rows, so a repeated response adds no duplicates;
                // the local val of the same name hides the field, so the qualified this is needed.
                this@RankRulesActivity.rankRulesInfoList.clear()
                this@RankRulesActivity.rankRulesInfoList.addAll(rankRulesInfoList)

                (findViewById<RecyclerView>(R.id.rankRulesRecyclerView)
                    .adapter as RankRulesAdapter).notifyDataSetChanged()
            }
        })
    }

    inner class RankRulesAdapter : RecyclerView.Adapter<RankRulesAdapter.RankRulesHolder>() {
        override fun getItemCount(): Int {
            return rankRulesInfoList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankRulesHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_rank_rule, parent, false
            )
            return RankRulesHolder(view)
        }

        override fun onBindViewHolder(holder: RankRulesHolder, position: Int) {
            // Each bind finds the two TextViews again because the holder caches no views.
            val item = rankRulesInfoList[position]
            holder.itemView.findViewById<TextView>(R.id.rankNumTextView).apply {
                text = item.name
            }

            holder.itemView.findViewById<TextView>(R.id.rankReward).apply {
                text = item.desc
            }
        }

        inner class RankRulesHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    }

}
