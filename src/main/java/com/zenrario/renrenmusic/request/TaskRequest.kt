/*
 * Declares the Retrofit endpoints for sign-in, guess-music, daily, breakthrough and red-package
 * tasks, each returning a raw ResponseBody. Most reward and list calls come in two forms, a ByAuth
 * path and a path without that suffix, and TaskRequestHelper picks one by login state.
 * @FormUrlEncoded methods send their Int arguments as form fields, which the RequestManager
 * interceptor copies and extends with the common fields.
 */
package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface TaskRequest {

    @POST("/api/guessmusic/signByAuth")
    @FormUrlEncoded
    fun getSignTaskReward(@Field("checkPoint") checkPoint : Int): Call<ResponseBody>

    @GET("/api/guessmusic/getSignTaskList")
    fun getSignTaskList(): Call<ResponseBody>

    /**
     * Sends no fields of its own, so after the interceptor the POST body holds only the common
     * fields and the signature.
     */
    @POST("/api/task/signCreate")
    fun signCreate(): Call<ResponseBody>

    @GET("/api/task/getSignCardInfo")
    fun getSignCardInfo(): Call<ResponseBody>

    @POST("/api/guessmusic/musicTask/fetchRewardByAuth")
    @FormUrlEncoded
    fun getGuessMusicTaskReward(@Field("musicPosition") position : Int): Call<ResponseBody>

    @GET("/api/guessmusic/musicTaskListByAuth")
    fun getGuessMusicTaskList(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchEnterRedPackageByAuth")
    fun fetchEnterRedPackage(): Call<ResponseBody>

    /**
     * Has no visitor counterpart, and the helper calls it the same way whether or not a user is
     * logged in.
     */
    @GET("/api/isRedPackageFetched")
    fun isRedPackageFetched(): Call<ResponseBody>

    @GET("/api/guessmusic/stormPassTask")
    fun getBreakthroughList(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchStormPassCoinsByAuth")
    @FormUrlEncoded
    fun getBreakthroughReward(@Field("taskId") taskId: Int): Call<ResponseBody>

    @GET("/api/guessmusic/everyDayTaskListByAuth")
    fun getDailyTaskList(): Call<ResponseBody>

    /**
     * Sends the task id as task_id, while the breakthrough calls name it taskId.
     */
    @POST("/api/guessmusic/everyday/fetchRewardByAuth")
    @FormUrlEncoded
    fun getDailyTaskReward(@Field("task_id") taskId: Int, @Field("musicPosition") musicPosition: Int): Call<ResponseBody>

    @POST("/api/guessmusic/everyday/fetchReward")
    @FormUrlEncoded
    fun getVisitorDailyTaskReward(@Field("task_id") taskId: Int, @Field("musicPosition") musicPosition: Int): Call<ResponseBody>

    @GET("/api/guessmusic/everyDayTaskList")
    fun getVisitorDailyTaskList(): Call<ResponseBody>

    @POST("/api/guessmusic/fetchStormPassCoins")
    @FormUrlEncoded
    fun getVisitorBreakthroughReward(@Field("taskId") taskId: Int): Call<ResponseBody>

    @POST("/api/guessmusic/fetchEnterRedPackage")
    fun visitorFetchEnterRedPackage(): Call<ResponseBody>

    @POST("/api/guessmusic/sign")
    @FormUrlEncoded
    fun getVisitorSignTaskReward(@Field("checkPoint") checkPoint : Int): Call<ResponseBody>

    /**
     * The argument is sent as musicPosition whatever the parameter is called.
     */
    @POST("/api/guessmusic/musicTask/fetchReward")
    @FormUrlEncoded
    fun getVisitorGuessMusicTaskReward(@Field("musicPosition") checkPoint : Int): Call<ResponseBody>

    @GET("/api/guessmusic/musicTaskList")
    fun getVisitorGuessMusicTaskList(): Call<ResponseBody>


}
