/*
 * Declares the Retrofit endpoints for user info, account removal, coin exchange, feedback, upgrade
 * checks and invitation codes, each returning a raw ResponseBody. getUserInfo and
 * getVisitorUserInfo form the same ByAuth and visitor pair used by the task endpoints.
 */
package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserRequest {

    @GET("/api/guessmusic/userInfoByAuth")
    fun getUserInfo(): Call<ResponseBody>

    @GET("/api/guessmusic/userInfo")
    fun getVisitorUserInfo(): Call<ResponseBody>

    @POST("/api/user/destroy")
    fun unregister(): Call<ResponseBody>

    @POST("/api/guessmusic/user/exchange")
    fun coinsWithCash(): Call<ResponseBody>


    @POST("/api/feedback/create")
    @FormUrlEncoded
    fun feedback(@Field("content") feedbackMsg: String): Call<ResponseBody>

    @GET("/api/upgrade")
    fun getNewVersionInfo(): Call<ResponseBody>

    @POST("/api/guessmusic/writeInvitationCode")
    @FormUrlEncoded
    fun inputInviteCode(@Field("invitationCode") inviteCode: String): Call<ResponseBody>

    /**
     * As a GET, the code travels as a query parameter, and the interceptor appends the common
     * fields after it in the URL.
     */
    @GET("/api/guessmusic/getInvitorInfo")
    fun checkInviteCode(@Query("invitationCode") inviteCode: String): Call<ResponseBody>

    @GET("/api/guessmusic/getInviteeList")
    fun getInviteInfo(): Call<ResponseBody>

}
