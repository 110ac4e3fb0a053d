/*
 * Binds each WithdrawRecordData to a row inflated from item_withdraw_record, copying its four
 * strings into four TextViews. It keeps the list it was given, so the owner changes that list and
 * calls notifyDataSetChanged to refresh the rows.
 */
package com.zenrario.renrenmusic.modules.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenrario.renrenmusic.R

class WithdrawRecordAdapter(val data: List<WithdrawRecordData>) :
    RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>() {
    /**
     * Looks up the four TextViews once per inflated row, so binding only assigns text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val withdrawTitleTextView: TextView = itemView.findViewById(R.id.withdrawTitleTextView)
        val withdrawDateTextView: TextView = itemView.findViewById(R.id.withdrawDateTextView)
        val withdrawMoneyTextView: TextView = itemView.findViewById(R.id.withdrawMoneyTextView)
        val withdrawDescTextView: TextView = itemView.findViewById(R.id.withdrawDescTextView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = data[position]
        holder.withdrawTitleTextView.text = itemData.title
        holder.withdrawDateTextView.text = itemData.date
        holder.withdrawMoneyTextView.text = itemData.money
        // The operation field carries the status label, which is shown in the description view.
        holder.withdrawDescTextView.text = itemData.operation
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params, while
        // leaving RecyclerView to attach the view itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_withdraw_record,
            parent,
            false
        )
        return ViewHolder(view)
    }
}
