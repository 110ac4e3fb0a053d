package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * No endpoint here takes a parameter, and each returns a raw ResponseBody.
 */
interface ShareBonusRequest {

    @GET("/api/guessmusic/divideRules")
    fun getShareBonusIntroduce(): Call<ResponseBody>


    @GET("/api/guessmusic/divideList")
    fun getShareBonusInfo(): Call<ResponseBody>


    @POST("/api/guessmusic/increaseDivideProgressByWatchVideo")
    fun increaseDivideProgressByWatchVideo(): Call<ResponseBody>
}
