/*
 * Shows daily tasks with an icon, title, progress bar, reward and an action label whose text and
 * style follow each item's status. For done or waiting tasks with seconds left, the label becomes
 * a per-second countdown. A CountDownTimer kept in the label's tag drives it, and the label is
 * tracked in countDownActionTextViews. Each bind first cancels the timer left on a recycled label,
 * and detaching from the RecyclerView cancels every tracked timer. Clicks on the action label go
 * to listener with the bound position.
 */
package com.zenrario.renrenmusic.modules.task

import android.os.CountDownTimer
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
import com.zenrario.renrenmusic.common.RefreshTaskEvent

import org.greenrobot.eventbus.EventBus

class DailyTaskAdapter(val data: MutableList<DailyTaskData>) : RecyclerView.Adapter<DailyTaskAdapter.NormalViewHolder>() {
    var listener: OnItemClickListener? = null
    /**
     * Labels whose timer may still be running, so onDetachedFromRecyclerView can reach timers of
     * views that were never rebound.
     */
    private var countDownActionTextViews = mutableSetOf<TextView>()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: NormalViewHolder, position: Int) {
        val item = data[position]

        // Only the action label is clickable, not the whole row; the position is the one captured
        // at this bind.
        holder.taskActionTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(view, position)
                }
            }
        })

        val taskId: TaskId = getTaskId(item.taskId)
        holder.taskImageView.setImageResource(taskId.drawableId)
        holder.taskNameTextView.text = item.title
        // Float division keeps the fraction, so 3 of 4 gives 75; with upMusicNum 0 the quotient is
        // NaN or infinite, which toInt turns into 0 or Int.MAX_VALUE.
        holder.taskProgressBar.progress = (item.downMusicNum.toFloat() / item.upMusicNum * 100).toInt()
        holder.taskProgressTextView.text = "${item.downMusicNum}/${item.upMusicNum}"

        // rewardType 1 shows a coin icon and the bare number; any other type shows the money icon
        // with "元" appended.
        if (item.rewardType == 1) {
            holder.rewardImageView.setImageResource(R.drawable.ic_me_coins)
            holder.rewardTextView.text = "${item.reward}"
        } else {
            holder.rewardImageView.setImageResource(R.drawable.ic_money)
            holder.rewardTextView.text = "${item.reward}元"
        }

        // A recycled label may still carry the previous item's timer, which would keep overwriting
        // its text, so it is cancelled and untracked before any new state is set.
        countDownActionTextViews.remove(holder.taskActionTextView)
        if (holder.taskActionTextView.tag != null) {
            (holder.taskActionTextView.tag as? CountDownTimer)?.cancel()
        }

        // A status matching none of these branches leaves the label's text and style as the
        // previous bind left them.
        when (item.status) {
            TaskStatus.TODO.value -> {
                holder.taskActionTextView.text = "去完成"
                holder.taskActionTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.white))
                holder.taskActionTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_purple_6dp)
            }
            TaskStatus.CAN_GET.value -> {
                holder.taskActionTextView.text = "领取奖励"
                holder.taskActionTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.text_color_333333))
                holder.taskActionTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
            }
            TaskStatus.DONE.value, TaskStatus.WAITING_TODO.value -> {
                holder.taskActionTextView.setTextColor(HBApplication.getContext().resources.getColor(R.color.white))
                holder.taskActionTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                // Zero seconds means nothing to wait for, so the label shows "已领取" and no timer
                // starts.
                if (item.seconds == 0) {
                    holder.taskActionTextView.text = "已领取"
                } else {
                    countDownActionTextViews.add(holder.taskActionTextView)

                    // Counts down item.seconds, ticking once a second. With 125 s left it shows
                    // "2:05": 125000 / 60000 = 2 minutes, and 125 % 60 = 5 seconds padded with a
                    // 0. Minutes are not capped, so 3900 s shows "65:00".
                    val timer = object : CountDownTimer(item.seconds * 1000L, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val seconds: Long = millisUntilFinished / 1000 % 60
                            holder.taskActionTextView.text = "${millisUntilFinished / (1000 * 60)}:${if (seconds < 10) 0 else ""}$seconds"
                        }

                        // The label keeps its last tick's text; this adapter changes it only when
                        // the item is bound again.
                        override fun onFinish() {
                            EventBus.getDefault().post(RefreshTaskEvent())
                        }
                    }
                    timer.start()

                    // Kept in the tag so the next bind of this label, or a detach, can cancel it.
                    holder.taskActionTextView.tag = timer
                }
            }
        }
    }

    /**
     * Runs when the list's view lets the adapter go, so no countdown outlives that view.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        countDownActionTextViews.forEach { (it.tag as? CountDownTimer)?.cancel() }
        countDownActionTextViews.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_daily_task, parent, false)
        return NormalViewHolder(itemView)
    }

    class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val taskImageView: ImageView = itemView.findViewById(R.id.taskImageView)
        val taskNameTextView: TextView = itemView.findViewById(R.id.taskNameTextView)
        val taskProgressBar: ProgressBar = itemView.findViewById(R.id.taskProgressBar)
        val taskProgressTextView: TextView = itemView.findViewById(R.id.taskProgressTextView)
        val rewardImageView: ImageView = itemView.findViewById(R.id.rewardImageView)
        val rewardTextView: TextView = itemView.findViewById(R.id.rewardTextView)
        val taskActionTextView: TextView = itemView.findViewById(R.id.taskActionTextView)
    }
}
