/*
 * Binds a ranking list to a RecyclerView in two shapes: a header row that shows the first three
 * entries side by side, and one list row for each further entry. The list is filled from outside
 * through rankInfoList, and the adapter only reads it. getItemCount, getItemViewType and
 * onBindViewHolder all work out positions from the list's current size, so a caller must notify
 * after changing it. onCreateViewHolder picks a layout for each view type. Because the top and
 * bottom holders extend the normal holder, a single bind branch fills every list row.
 */
package com.zenrario.renrenmusic.module.rank

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.R

/**
 * Shows the day's ranking as one header row for the first three entries, then one row per further
 * entry: position n shows entry n + 2.
 */
class RankAdapter(val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; each id selects
     * its own layout and its own recycling pool.
     */
    companion object {
        const val TAG = "RankAdapter"

        private const val VIEW_TYPE_RANK_HEADER = 0

        private const val VIEW_TYPE_RANK_NORMAL = 2
        private const val VIEW_TYPE_RANK_NORMAL_TOP = 3
        private const val VIEW_TYPE_RANK_NORMAL_BOTTOM = 4
    }

    /**
     * Entries in rank order, with index 0 as first place. The adapter never copies this list, so
     * after changing it the caller must call a notify method before the next layout pass, or
     * positions and counts will not match the list.
     */
    val rankInfoList = mutableListOf<RankInfo>()
    var userRankInfo: UserRankInfo? = null

    /**
     * Position 1 is checked before the last position, so it always gets the top style. With the
     * minimum of four entries, position 1 is also the last one and keeps the top style.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_RANK_HEADER
        } else if (position == 1) {
            VIEW_TYPE_RANK_NORMAL_TOP
        } else if (position == rankInfoList.size - 3) {
            VIEW_TYPE_RANK_NORMAL_BOTTOM
        } else {
            VIEW_TYPE_RANK_NORMAL
        }
    }

    /**
     * Inflates the layout for the view type without attaching it to the parent; every type other
     * than header, top and bottom, including VIEW_TYPE_RANK_NORMAL, falls through to the plain row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_RANK_HEADER -> {
                RankHeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_header, parent, false)
                )
            }
            VIEW_TYPE_RANK_NORMAL_TOP -> {
                RankNormalTopViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_normal_top, parent, false)
                )
            }
            VIEW_TYPE_RANK_NORMAL_BOTTOM -> {
                RankNormalBottomViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_normal_bottom, parent, false)
                )
            }
            else -> {
                RankNormalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_normal, parent, false)
                )
            }
        }
    }

    /**
     * With fewer than four entries nothing is shown at all. This also keeps the header's reads of
     * indices 0 to 2 in range. The header row stands for three entries.
     */
    override fun getItemCount(): Int {
        return if (rankInfoList.size < 4) 0 else rankInfoList.size - 2
    }

    /**
     * The order of checks matters: the header holder is tested first, and the top and bottom
     * holders pass the RankNormalViewHolder check because they extend it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d("MyTest", "onBindViewHolder position:" + position)
        if (holder is RankHeaderViewHolder) {
            // Header slots are fixed by layout id: entry 0 goes to the no1 views, entry 1 to no2
            // and entry 2 to no3.
            val rank1 = rankInfoList[0]
            val rank2 = rankInfoList[1]
            val rank3 = rankInfoList[2]

            // The corner radius is 35 dp, converted to pixels by HBDisplayUtil.dp2Px and cut to an
            // Int; this one options object is shared by all three avatar loads.
            val options = RequestOptions.bitmapTransform(
                RoundedCorners(
                    HBDisplayUtil.dp2Px(
                        activity,
                        35f
                    ).toInt()
                )
            )

            // DiskCacheStrategy.ALL keeps both the downloaded image and the rounded result on
            // disk, so rebinding the header can reuse the transformed bitmap.
            Glide.with(activity)
                .load(rank1.avatar)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemView.findViewById<ImageView>(R.id.no1LogoImageView))

            Glide.with(activity)
                .load(rank2.avatar)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemView.findViewById<ImageView>(R.id.no2LogoImageView))

            Glide.with(activity)
                .load(rank3.avatar)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemView.findViewById<ImageView>(R.id.no3LogoImageView))

            holder.itemView.findViewById<TextView>(R.id.no1NicknameTextView).text = rank1.nickname
            holder.itemView.findViewById<TextView>(R.id.no2NicknameTextView).text = rank2.nickname
            holder.itemView.findViewById<TextView>(R.id.no3NicknameTextView).text = rank3.nickname

            // Each count follows the same fixed label used in all three header slots and in the
            // list rows.
            holder.itemView.findViewById<TextView>(R.id.no1GuessMusicNumTextView).text =
                "猜对歌曲：${rank1.todayGuessMusicNum}"
            holder.itemView.findViewById<TextView>(R.id.no2GuessMusicNumTextView).text =
                "猜对歌曲：${rank2.todayGuessMusicNum}"
            holder.itemView.findViewById<TextView>(R.id.no3GuessMusicNumTextView).text =
                "猜对歌曲：${rank3.todayGuessMusicNum}"

        } else if (holder is RankNormalViewHolder) {
            // Rows follow the header's three entries and show the entry's index + 1 as the rank
            // number. For example, position 1 shows entry 3 as rank 4.
            val rankInfo = rankInfoList[position + 2]

            holder.rankNumTextView.text = (position + 3).toString()

            // List avatars use a smaller radius of 16.66 dp, converted and truncated the same way
            // as the header's, and the options are rebuilt on every bind.
            val options = RequestOptions.bitmapTransform(
                RoundedCorners(
                    HBDisplayUtil.dp2Px(
                        activity,
                        16.66f
                    ).toInt()
                )
            )
            Glide.with(activity)
                .load(rankInfo.avatar)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.userLogoImageView)

            // Name and count views are looked up by id on each bind, while the rank number and
            // avatar views come from fields cached when the holder was created.
            holder.itemView.findViewById<TextView>(R.id.userNameTextView).text = rankInfo.nickname
            holder.itemView.findViewById<TextView>(R.id.guessMusicNumTextView).text =
                "猜对歌曲：${rankInfo.todayGuessMusicNum}"
        }
    }

    /**
     * Holds no view fields, so the header bind looks up all nine of its views by id on every call.
     */
    private inner class RankHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Open so the top and bottom row holders can reuse its fields and the same bind branch.
     */
    private open inner class RankNormalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once at creation. Every layout inflated for the normal, top and bottom types
         * must contain both ids, because a missing view makes these non-null properties fail
         * during construction.
         */
        val rankNumTextView: TextView = itemView.findViewById(R.id.rankNumTextView)
        val userLogoImageView: ImageView = itemView.findViewById(R.id.userLogoImageView)
    }

    /**
     * Adds nothing to its parent; as a separate class it only ties the first list row to its own
     * layout and view type.
     */
    private inner class RankNormalTopViewHolder(itemView: View) : RankNormalViewHolder(itemView)

    /**
     * Used for the row at position size minus three, which is the last row; it binds exactly like
     * a normal row.
     */
    private inner class RankNormalBottomViewHolder(itemView: View) : RankNormalViewHolder(itemView)

}
