/*
 * Declares the Retrofit endpoints for cash withdrawal: a config list for authenticated users, a
 * config list for visitors, the payment history, and a form-encoded withdraw post that sends its
 * three arguments as the payment, type and inviteeId fields.
 */
package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface WithdrawRequest {

    @GET("/api/guessmusic/cashConfigByAuth")
    fun getWithdrawList(): Call<ResponseBody>

    @GET("/api/guessmusic/cashConfig")
    fun getVisitorWithdrawList(): Call<ResponseBody>

    @POST("/api/pay/history")
    fun getWithdrawHistory(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/guessmusic/pay")
    fun withdraw(@Field("payment") payment: String, @Field("type") type: Int, @Field("inviteeId") inviteeId: Int): Call<ResponseBody>

}
