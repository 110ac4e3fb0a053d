/*
 * Wraps a Retrofit-built UserRequest so screens can start user-account calls asynchronously. Most
 * methods pass the caller's Callback straight to enqueue. getUserInfo picks the logged-in or
 * visitor endpoint from UserInfoManager.isLogin(). coinsWithCash handles its own response and
 * writes the returned balances into UserInfoManager.userInfo.
 */
package com.zenrario.renrenmusic.request

import android.widget.Toast
import com.prinotec.cnframework.HBApplication
import com.zenrario.renrenmusic.UserInfoManager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Callback

object UserRequestHelper {

    /**
     * Created once, when the object is first accessed, so RequestManager.retrofit must be usable
     * by then.
     */
    val request: UserRequest = RequestManager.retrofit.create(UserRequest::class.java)

    fun checkInviteCode(inviteCode: String, callback: Callback<ResponseBody>) {
        request.checkInviteCode(inviteCode).enqueue(callback)
    }

    fun coinsWithCash() {
        request.coinsWithCash().enqueue(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                // On code 0 the cached totals are overwritten from the response, and optString and
                // optInt return their defaults rather than throwing when a key is absent. Any
                // other code only shows the server's msg.
                if (data.code == 0) {
                    val jsonObject = data.data as JSONObject
                    UserInfoManager.userInfo.totalCash = jsonObject.optString("userTotalCash")
                    UserInfoManager.userInfo.totalCoins = jsonObject.optInt("userTotalCoins")
                } else {
                    Toast.makeText(HBApplication.context, data.msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun feedback(content: String, callback: Callback<ResponseBody>) {
        request.feedback(content).enqueue(callback)
    }

    fun getInviteInfo(callback: Callback<ResponseBody>) {
        request.getInviteInfo().enqueue(callback)
    }

    fun getNewVersionInfo(callback: Callback<ResponseBody>) {
        request.getNewVersionInfo().enqueue(callback)
    }

    fun getUserInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getUserInfo().enqueue(callback)
        } else {
            request.getVisitorUserInfo().enqueue(callback)
        }
    }

    fun inputInviteCode(inviteCode: String, callback: Callback<ResponseBody>) {
        request.inputInviteCode(inviteCode).enqueue(callback)
    }

    fun unregister(callback: Callback<ResponseBody>) {
        request.unregister().enqueue(callback)
    }

}
