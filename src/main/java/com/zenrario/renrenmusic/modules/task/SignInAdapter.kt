/*
 * Lays out sign-in days as equal-width cells joined by connecting lines, each with a coin or gift
 * icon and a status caption. onCreateViewHolder splits the screen width among all items.
 * onBindViewHolder picks the icon and caption from each item's status and treats the last item as
 * the full-attendance gift. While that last item is unclaimed, its bubble is shown and bobbed by
 * one adapter-wide animator held in bubbleAnimator and animBubbleView; cancelAnimation stops it
 * and hides the bubble. Taps anywhere on a cell go to listener with the bound position.
 */
package com.zenrario.renrenmusic.modules.task

import android.animation.ValueAnimator
import android.graphics.Color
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

class SignInAdapter(val data: List<SignInData>) : RecyclerView.Adapter<SignInAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bubble: TextView = view.findViewById(R.id.bubble)
        val signInTaskTextView: TextView = view.findViewById(R.id.signInTaskTextView)
        val rightLineView: View = view.findViewById(R.id.rightLineView)
        val leftLineView: View = view.findViewById(R.id.leftLineView)
        val descTextView: TextView = view.findViewById(R.id.descTextView)
    }

    override fun getItemCount(): Int = data.size

    var listener: OnItemClickListener? = null
    /**
     * Shared by startAnimation and cancelAnimation; it holds at most one animator, because
     * startAnimation cancels the old one before replacing it.
     */
    var bubbleAnimator: ValueAnimator? = null
    /**
     * The bubble that the animator moves. The update listener reads this field on each frame, so
     * reassigning or clearing it changes which view moves.
     */
    var animBubbleView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sign_in, parent, false)
        // Each cell gets an equal share of the screen width minus 45.32dp. On a 1080px screen at
        // density 3, 45.32dp is about 136px, so seven items get (1080 - 136) / 7 ≈ 134.9,
        // truncated to 134px each. RecyclerView only creates holders when the item count is above
        // zero, so data.size is not zero here.
        val params = LinearLayout.LayoutParams(
            ((HBDisplayUtil.screenWidth(HBApplication.context) - HBDisplayUtil.dp2Px(
                HBApplication.context,
                45.32f
            )) / data.size).toInt(),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.layoutParams = params
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.setOnClickListener { view ->
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(view, position)
            }
        }
        // Hidden on every bind because holders are recycled; only the unclaimed last cell turns it
        // back on below.
        holder.bubble.visibility = View.INVISIBLE
        // The last cell has no right neighbour and the first has no left one, so those connector
        // lines are hidden, while every middle cell shows both.
        if (position == itemCount - 1) {
            holder.rightLineView.visibility = View.INVISIBLE
        } else {
            holder.rightLineView.visibility = View.VISIBLE
        }
        if (position == 0) {
            holder.leftLineView.visibility = View.INVISIBLE
        } else {
            holder.leftLineView.visibility = View.VISIBLE
        }
        when (item.status) {
            0, 1 -> { //还未领取
                // The last item is the full-attendance gift. It shows a gift icon with no text
                // plus the bubble, and each bind restarts the animation on that holder's bubble.
                if (position == itemCount - 1) {
                    holder.signInTaskTextView.setBackgroundResource(R.drawable.ic_check_gift)
                    holder.signInTaskTextView.text = ""
                    holder.bubble.visibility = View.VISIBLE
                    holder.bubble.text = "全勤奖"
                    animBubbleView = holder.bubble
                    startAnimation()
                } else {
                    holder.signInTaskTextView.setBackgroundResource(R.drawable.ic_check_coins_can_get)
                    // A rewardType of 1 shows the bare amount; any other type appends 元, so a
                    // reward of 5 with type 2 reads 5元.
                    holder.signInTaskTextView.text = "${item.reward}${if (item.rewardType == 1) "" else "元"}"
                }
                // Status 0 shows black text giving the time the reward can be claimed; status 1
                // turns the caption into a white-on-purple claim button.
                if (item.status == 0) {
                    holder.descTextView.text = item.atTime + "领取"
                    holder.descTextView.setTextColor(Color.BLACK)
                    // Clearing the background removes the purple button that a recycled status-1
                    // cell may have left.
                    holder.descTextView.background = null
                } else {
                    holder.descTextView.text = "领取奖励"
                    holder.descTextView.setTextColor(Color.WHITE)
                    holder.descTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_purple_2dp)
                }
            }

            2 -> { // 已经领取
                if (position == itemCount - 1) {
                    holder.signInTaskTextView.setBackgroundResource(R.drawable.ic_check_gift_opened)
                    holder.signInTaskTextView.text = ""
                } else {
                    holder.signInTaskTextView.setBackgroundResource(R.drawable.ic_check_coins_got)
                    holder.signInTaskTextView.text = ""
                }
                holder.descTextView.text = "已领取"
                holder.descTextView.setTextColor(Color.BLACK)
                holder.descTextView.background = null
            }

            // Expired cells use the expired-coin icon at every position, including the last.
            3 -> {// 已经过期
                holder.signInTaskTextView.setBackgroundResource(R.drawable.ic_check_coins_expired)
                holder.signInTaskTextView.text = ""
                holder.descTextView.text = "已过期"
                holder.descTextView.setTextColor(Color.BLACK)
                holder.descTextView.background = null
            }
        }
    }

    /**
     * The bubble bobs 2dp up and back, 800ms each way. Repeat count -1 means it loops until
     * cancelAnimation is called or a later bind replaces it.
     */
    private fun startAnimation() {
        // Cancelling first keeps a single looping animator; otherwise each rebind of the last cell
        // would leave another one running.
        bubbleAnimator?.cancel()
        bubbleAnimator = ValueAnimator.ofFloat(
            0f,
            HBDisplayUtil.dp2Px(HBApplication.context, 2f)
        )
        bubbleAnimator?.repeatCount = ValueAnimator.INFINITE
        bubbleAnimator?.repeatMode = ValueAnimator.REVERSE
        bubbleAnimator?.duration = 800
        bubbleAnimator?.addUpdateListener {
            animBubbleView?.translationY = it.animatedValue as Float
        }
        bubbleAnimator?.start()
    }

    /**
     * Hides the bubble, clears both shared fields and stops the loop; a later bind of an unclaimed
     * last cell calls startAnimation again to create a new animator.
     */
    fun cancelAnimation() {
        animBubbleView?.visibility = View.INVISIBLE
        animBubbleView = null
        bubbleAnimator?.cancel()
        bubbleAnimator = null
    }
}
