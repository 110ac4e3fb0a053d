/*
 * Declares the game's Retrofit endpoints, each returning the raw response body for the callback,
 * such as BaseCallback, to parse as {code, msg, data}. Nothing is sent until a returned Call is
 * enqueued or executed.
 */
package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface MusicRequest {

    /**
     * ByAuth and plain paths come in pairs, and MusicRequestHelper chooses between them with
     * UserInfoManager.isLogin().
     */
    @GET("/api/guessmusic/currentMusicInfoByAuth")
    fun getCurrentMusicInfo(): Call<ResponseBody>

    @GET("/api/guessmusic/topTenRedPackageByAuth")
    fun getTopTenRedPackage(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchMusicRedPackageByAuth")
    fun fetchRedPackage(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchTopBarRedPackageByAuth")
    @FormUrlEncoded
    fun fetchTopBarRedPackage(@Field("taskId") taskId: Int): Call<ResponseBody>

    @POST("/api/guessmusic/doubleRewardByAuth")
    fun doubleReward(): Call<ResponseBody>

    @POST("/api/guessmusic/resetErrorMusicByAuth")
    @FormUrlEncoded
    fun resetErrorMusic(@Field("musicId") musicId: Int): Call<ResponseBody>

    @POST("/api/guessmusic/exchangeEnergyByAuth")
    fun exchangeEnergy(): Call<ResponseBody>

    /**
     * The answer is sent as text alongside three integer fields, and the visitor variant below
     * sends the same four fields.
     */
    @POST("/api/guessmusic/commitMusicAnswerByAuth")
    @FormUrlEncoded
    fun commitMusicAnswer(@Field("musicId") musicId: Int, @Field("answer") answer: String, @Field("taskId") taskId: Int, @Field("taskType") taskType: Int): Call<ResponseBody>

    /**
     * The visitor variants start here, taking the same parameters as their ByAuth pairs on the
     * path without the suffix.
     */
    @GET("/api/guessmusic/currentMusicInfo")
    fun getVisitorCurrentMusicInfo(): Call<ResponseBody>

    @GET("/api/guessmusic/topTenRedPackage")
    fun getVisitorTopTenRedPackage(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchMusicRedPackage")
    fun visitorFetchRedPackage(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchTopBarRedPackage")
    @FormUrlEncoded
    fun visitorFetchTopBarRedPackage(@Field("taskId") taskId: Int): Call<ResponseBody>

    @POST("/api/guessmusic/doubleReward")
    fun visitorDoubleReward(): Call<ResponseBody>

    @POST("/api/guessmusic/resetErrorMusic")
    @FormUrlEncoded
    fun visitorResetErrorMusic(@Field("musicId") musicId: Int): Call<ResponseBody>

    @POST("/api/guessmusic/exchangeEnergy")
    fun visitorExchangeEnergy(): Call<ResponseBody>

    @POST("/api/guessmusic/commitMusicAnswer")
    @FormUrlEncoded
    fun visitorCommitMusicAnswer(@Field("musicId") musicId: Int, @Field("answer") answer: String, @Field("taskId") taskId: Int, @Field("taskType") taskType: Int): Call<ResponseBody>

    /**
     * The rank calls have no visitor variant.
     */
    @GET("/api/guessmusic/todayGuessMusicRank")
    fun getTodayGuessMusicRankInfo(): Call<ResponseBody>

    /**
     * Like the other rank calls, this is a GET with no parameters.
     */
    @GET("/api/guessmusic/withdrawRank")
    fun getWithdrawRankInfo(): Call<ResponseBody>

    @GET("/api/guessmusic/rankRules")
    fun getRankRules(): Call<ResponseBody>

    @GET("/api/guessmusic/userRankPanel")
    fun getUserRankPanel(): Call<ResponseBody>
}
