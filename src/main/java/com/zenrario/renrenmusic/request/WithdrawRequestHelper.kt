/*
 * Forwards withdrawal calls to a Retrofit-created WithdrawRequest and enqueues each one with the
 * caller's Callback.
 */
package com.zenrario.renrenmusic.request

import com.zenrario.renrenmusic.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

object WithdrawRequestHelper {

    val request: WithdrawRequest = RequestManager.retrofit.create(WithdrawRequest::class.java)

    fun getWithdrawHistory(callback: Callback<ResponseBody>) {
        request.getWithdrawHistory().enqueue(callback)
    }

    fun getWithdrawList(callback: Callback<ResponseBody>) {
        // Checked at call time: logged-in users get the cashConfigByAuth list, and everyone else
        // gets the visitor cashConfig list.
        if (UserInfoManager.isLogin()) {
            request.getWithdrawList().enqueue(callback)
        } else {
            request.getVisitorWithdrawList().enqueue(callback)
        }
    }

    fun withdraw(payment: String, type: Int, inviteeId: Int, callback: Callback<ResponseBody>) {
        request.withdraw(payment, type, inviteeId).enqueue(callback)
    }
}
