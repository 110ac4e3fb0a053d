/*
 * Shows the user's withdrawal history. It sets up the toolbar and binds the RecyclerView to an
 * adapter that shares the withdrawData list, then requests the history from WithdrawRequestHelper.
 * On success, each JSON entry becomes a WithdrawRecordData with a formatted date, amount and
 * status label, and is appended to the shared list. The code then switches the empty-state and
 * list views and calls notifyDataSetChanged. The adapter holds this same list rather than its own
 * copy, so appending to it and then notifying is what makes rows appear.
 */
package com.zenrario.renrenmusic.modules.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.WithdrawRequestHelper

import org.json.JSONArray

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WithdrawRecordActivity : BaseActivity() {
    /**
     * The adapter reads this list directly, and only the success callback fills it, so it stays
     * empty until the request returns.
     */
    val withdrawData = ArrayList<WithdrawRecordData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "提现记录"
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            WithdrawRecordAdapter(withdrawData)
        WithdrawRequestHelper.getWithdrawHistory(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // The payload must be a JSONArray; any other type makes this cast throw.
                val data = resultData.data as JSONArray
                // For an empty array, only descLayout is revealed and the method returns early, so
                // noRecordTextView and the list keep their layout visibility.
                if (data.length() == 0) {
                    findViewById<ConstraintLayout>(R.id.descLayout).visibility =
                        View.VISIBLE
                    return
                }
                for (i in 0 until data.length()) {
                    // created_at must hold whole seconds as a numeric string: toLong throws on an
                    // empty or non-numeric value. Later it is multiplied by 1000 for Date's
                    // milliseconds, e.g. 60 becomes 60000.
                    val createAtStr = data.getJSONObject(i).optString("created_at")
                    val payment = data.getJSONObject(i).optString("payment")
                    // Codes 0, 1 and 2 map to fixed labels, and anything else gets a fallback
                    // label. A missing key reads as 0 through optInt, so it shows the first label.
                    val statusStr = when (data.getJSONObject(i).optInt("status")) {
                        0 -> "提现成功"
                        1 -> "提现失败"
                        2 -> "审核中"
                        else -> "未知"
                    }
                    // A new formatter is built per entry, using the device's default locale and
                    // time zone.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    // The title is the same constant for every row, and the amount is shown with a
                    // leading plus sign.
                    withdrawData.add(
                        WithdrawRecordData(
                            "微信提现",
                            sdf.format(Date(createAtStr.toLong() * 1000)),
                            "+$payment",
                            statusStr
                        )
                    )
                }
                // Swaps between the no-record text and the list, based on how many rows were
                // collected.
                if (withdrawData.size > 0) {
                    findViewById<TextView>(R.id.noRecordTextView).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.noRecordTextView).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
                (findViewById<RecyclerView>(R.id.recyclerView).adapter as WithdrawRecordAdapter).notifyDataSetChanged()
            }
        })
    }
}
