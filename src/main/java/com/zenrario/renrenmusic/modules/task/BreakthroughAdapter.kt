/*
 * Renders a row of level nodes, each an equal share of recyclerViewWidth wide, whose icon,
 * connector and caption follow each item's status and whether it is the last item. Binding the
 * current level, or a last item not yet passed, points the shared animBubbleView at that row's
 * bubble and restarts the single bubbleAnimator. So at most one bubble bobs at a time, and the
 * last such bind wins. recyclerViewWidth must be set before any view is created. Item clicks go to
 * listener with the bound position.
 */
package com.zenrario.renrenmusic.modules.task

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.OnItemClickListener

class BreakthroughAdapter(val data: MutableList<BreakthroughData>) : RecyclerView.Adapter<BreakthroughAdapter.ViewHolder>() {
    /**
     * Total width in pixels shared out among the items; if it is left at 0, every item is created
     * zero wide.
     */
    var recyclerViewWidth = 0
    var listener: OnItemClickListener? = null
    /**
     * The one animator and the one bubble view it moves are shared by all holders, so each new
     * bind of an animated bubble replaces both.
     */
    private var bubbleAnimator: ValueAnimator? = null
    private var animBubbleView: View? = null

    private fun startAnimation() {
        // Makes the bubble bob: translationY swings from 0 to 2dp and back, 800 ms each way, and
        // repeats forever. The animator of an earlier bind is cancelled first.
        bubbleAnimator?.cancel()
        bubbleAnimator = ValueAnimator.ofFloat(0f, HBDisplayUtil.dp2Px(HBApplication.getContext(), 2f))
        bubbleAnimator?.repeatCount = ValueAnimator.INFINITE
        bubbleAnimator?.repeatMode = ValueAnimator.REVERSE
        bubbleAnimator?.duration = 800

        bubbleAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Reads the field on every frame rather than capturing a view, so the animation
                // always moves whichever bubble was bound last.
                animBubbleView?.translationY = animation.animatedValue as Float
            }
        })
        bubbleAnimator?.start()
    }

    /**
     * The animator repeats infinitely, so it stops only here or when a later bind replaces it.
     * Hiding the bubble before dropping the reference leaves no bubble stuck mid-offset on screen.
     */
    fun cancelAnimation() {
        animBubbleView?.visibility = View.INVISIBLE
        animBubbleView = null
        bubbleAnimator?.cancel()
        bubbleAnimator = null
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // The listener reports the position captured at this bind, not one looked up at click
        // time.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(view, position)
                }
            }
        })

        // Holders are recycled, so the bubble is hidden up front and only the branches below that
        // need it show it again.
        holder.bubble.visibility = View.INVISIBLE
        // The last item has no next node, so its connector is hidden; with 7 items that is
        // position 6.
        if (position == data.size - 1) {
            holder.rightLineView.visibility = View.INVISIBLE
        } else {
            holder.rightLineView.visibility = View.VISIBLE
        }
        // Passed level: the last item shows an opened gift, others a collected-coins icon and an
        // orange connector; the last item's connector stays hidden from above.
        if (item.status == 0) { // 已过关
            if (position == data.size - 1) { // BOSS
                holder.breakthroughTextView.setBackgroundResource(R.drawable.ic_check_gift_opened)
                holder.breakthroughTextView.text = ""
            } else {
                holder.breakthroughTextView.setBackgroundResource(R.drawable.ic_check_coins_got)
                holder.breakthroughTextView.text = ""
                holder.rightLineView.setBackgroundResource(R.drawable.shape_arc_rect_orange_2dp)
            }
            holder.breakthroughDescTextView.text = "已过关"
            holder.breakthroughDescTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.text_color_666666))
        } else if (item.status == 1) {
            // Current level: the bubble shows the reward, so coins 50 gives "+50", and it becomes
            // the animated bubble.
            holder.bubble.visibility = View.VISIBLE
            holder.bubble.text = "+${item.coins}"
            animBubbleView = holder.bubble
            startAnimation()

            holder.breakthroughTextView.setBackgroundResource(R.drawable.ic_check_video)
            holder.breakthroughTextView.text = ""
            holder.rightLineView.setBackgroundResource(R.drawable.shape_arc_rect_purple_2dp)
            holder.breakthroughDescTextView.text = "当前关卡"
            holder.breakthroughDescTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.text_color_333333))
        } else {
            // Any other status: the last item is the boss node with a bobbing gift bubble; others
            // print the coins on the icon and the level number, so checkPoint 3 gives "第3关".
            if (position == data.size - 1) { // BOSS
                holder.bubble.visibility = View.VISIBLE
                holder.bubble.text = "惊喜大礼"
                animBubbleView = holder.bubble
                startAnimation()
                holder.breakthroughTextView.setBackgroundResource(R.drawable.ic_check_gift)
                holder.breakthroughTextView.text = ""
                holder.breakthroughDescTextView.text = "BOSS战"
                holder.breakthroughDescTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.text_color_333333))
            } else {
                holder.breakthroughTextView.setBackgroundResource(R.drawable.ic_check_coins_can_get)
                holder.breakthroughTextView.text = item.coins.toString()
                holder.rightLineView.setBackgroundResource(R.drawable.shape_arc_rect_purple_2dp)
                holder.breakthroughDescTextView.text = "第${item.checkPoint}关"
                holder.breakthroughDescTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.text_color_333333))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_breakthrough, parent, false)
        // Splits the width evenly with integer division: 1080 px over 7 items gives 154 px each,
        // leaving 2 px unused. This runs once per holder, so a later change to recyclerViewWidth
        // or data.size affects only newly created holders.
        itemView.layoutParams = LinearLayout.LayoutParams(recyclerViewWidth / data.size, LinearLayout.LayoutParams.MATCH_PARENT)
        return ViewHolder(itemView)
    }

    /**
     * Looks up the four views once per holder, so binds don't search the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bubble: TextView = itemView.findViewById(R.id.bubble)
        val breakthroughTextView: TextView = itemView.findViewById(R.id.breakthroughTextView)
        val rightLineView: View = itemView.findViewById(R.id.rightLineView)
        val breakthroughDescTextView: TextView = itemView.findViewById(R.id.signDescTextView)
    }
}
