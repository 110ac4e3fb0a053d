/*
 * Binds a fixed list of listening tasks into RecyclerView rows, each with a title, a progress bar
 * with a done/total count, a reward with its icon, and an action button. onCreateViewHolder
 * inflates one row layout, and NormalViewHolder looks up its views once per holder;
 * onBindViewHolder then fills them from the item at that position. Only taps on the action button
 * are forwarded, to the listener field, along with the bound position.
 */
package com.zenrario.renrenmusic.modules.task

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinotec.cnframework.HBApplication
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.OnItemClickListener

class GuessMusicTaskAdapter(val data: List<GuessMusicTaskData>): RecyclerView.Adapter<GuessMusicTaskAdapter.NormalViewHolder>() {
    /**
     * Open base that NormalViewHolder extends; it adds nothing to RecyclerView.ViewHolder.
     */
    open class BaseViewHolder(view: View): RecyclerView.ViewHolder(view)

    class NormalViewHolder(view: View): BaseViewHolder(view) {
        val taskNameTextView = view.findViewById<TextView>(R.id.taskNameTextView)
        val taskProgressBar = view.findViewById<ProgressBar>(R.id.taskProgressBar)
        val taskProgressTextView = view.findViewById<TextView>(R.id.taskProgressTextView)
        val rewardImageView = view.findViewById<ImageView>(R.id.rewardImageView)
        val rewardTextView = view.findViewById<TextView>(R.id.rewardTextView)
        val taskActionTextView = view.findViewById<TextView>(R.id.taskActionTextView)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Read when the click happens, not at bind time, so it can be assigned or replaced after rows
     * are bound; while it is null, taps are ignored.
     */
    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_music_task, parent, false)
        return NormalViewHolder(view)
    }

    override fun onBindViewHolder(holder: NormalViewHolder, position: Int) {
        val item = data[position]
        holder.taskActionTextView.setOnClickListener { view ->
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(view, position)
            }
        }

        holder.taskNameTextView.text = item.title
        // Converting to Float before dividing avoids integer division: 3 of 8 songs gives 3f / 8 *
        // 100 = 37.5, truncated to 37, whereas Int 3 / 8 would give 0.
        holder.taskProgressBar.progress = (item.downMusicNum.toFloat() / item.upMusicNum * 100).toInt()
        holder.taskProgressTextView.text = "${item.downMusicNum}/${item.upMusicNum}"

        // A rewardType of 1 shows the coin icon with the bare amount; any other type shows the
        // money icon and appends 元 to the reward string.
        if (item.rewardType == 1) {
            holder.rewardImageView.setImageResource(R.drawable.ic_me_coins)
            holder.rewardTextView.text = item.reward
        } else {
            holder.rewardImageView.setImageResource(R.drawable.ic_money)
            holder.rewardTextView.text = item.reward + "元"
        }

        // Each of statuses 0, 1 and 2 sets the label, text colour and outline background together,
        // so a recycled row shows consistent styling for the status it is bound to.
        when (item.status) {
            0 -> {
                holder.taskActionTextView.text = "去完成"
                holder.taskActionTextView.setTextColor(HBApplication.context.resources.getColor(R.color.white))
                holder.taskActionTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_purple_6dp)
            }
            1 -> {
                holder.taskActionTextView.text = "领取奖励"
                holder.taskActionTextView.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_333333))
                holder.taskActionTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
            }
            2 -> {
                holder.taskActionTextView.text = "已领取"
                holder.taskActionTextView.setTextColor(HBApplication.context.resources.getColor(R.color.white))
                holder.taskActionTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
            }
        }
    }
}
