/*
 * RecyclerView adapter for a grid of withdrawal amounts that keeps one selected index, starting at
 * 0. A tap notifies the external listener, records the new index and rebinds every row, and
 * binding restyles each tile as selected or not. Callers read the current choice through
 * getSelectedWithdrawData.
 */
package com.zenrario.renrenmusic.modules.me

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.OnItemClickListener

class WithdrawAdapter(
        val data: List<WithdrawData>
) : RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: View = itemView.findViewById(R.id.contentView)
        val labelTextView: TextView = itemView.findViewById(R.id.labelTextView)
        val cashTextView: TextView = itemView.findViewById(R.id.cashTextView)
        val selectedIndicator: ImageView = itemView.findViewById(R.id.selectedIndicator)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Starts at 0, so the first amount is preselected. getSelectedWithdrawData therefore needs a
     * non-empty list, or indexing throws.
     */
    private var selectedPosition = 0
    fun getSelectedWithdrawData(): WithdrawData {
        return data[selectedPosition]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder  {
        // Width = (screen width − 49.32dp) / 3, so three tiles share a row. Example: 1080px wide
        // at density 3 gives (1080 − 147.96) / 3 ≈ 310.7, truncated to 310px. The height 62.33dp
        // becomes 186px.
        val layoutParams = ViewGroup
                .LayoutParams(
                        ((HBDisplayUtil.screenWidth(HBApplication.context)
                                - HBDisplayUtil.dp2Px(HBApplication.context, 49.32f)) / 3).toInt(),
                        HBDisplayUtil.dp2Px(HBApplication.context, 62.33f).toInt()
                )
        val view = LayoutInflater
                .from(parent.context)
                .inflate(
                        R.layout.item_withdraw,
                        parent,
                        false
                )
        // Setting these params after inflation overrides the sizes declared in the item layout.
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lambda captures the position from this bind. Because every tap calls
        // notifyDataSetChanged, all rows rebind and capture fresh positions.
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                // The listener runs before selectedPosition changes, so getSelectedWithdrawData
                // called inside onClick still returns the previous choice.
                listener?.onClick(it, position)
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
        // This local shadows the list property, so from here on data is the single item.
        val data = data[position]
        holder.cashTextView.run {
            text = "${data.cash}元"
        }
        if (selectedPosition == position) {
            holder.cashTextView.setTextColor(Color.WHITE)
            holder.contentView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_purple_6dp)
            holder.selectedIndicator.visibility = View.VISIBLE
        } else {
            holder.cashTextView.setTextColor(Color.BLACK)
            holder.contentView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
            holder.selectedIndicator.visibility = View.INVISIBLE
        }
        // Only the value 1 shows the label; any other isOnce value hides it.
        if (data.isOnce == 1) {
            holder.labelTextView.visibility = View.VISIBLE
        } else {
            holder.labelTextView.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount() = data.size
}
