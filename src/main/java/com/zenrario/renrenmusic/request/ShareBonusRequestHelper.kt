/*
 * Creates one ShareBonusRequest proxy from RequestManager's shared Retrofit when the object is
 * first used. Each method enqueues the matching parameterless call and reports to the caller's
 * callback, with no login branching.
 */
package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody

import retrofit2.Callback

object ShareBonusRequestHelper {

    private val request = RequestManager.getRetrofit().create(ShareBonusRequest::class.java)

    fun getShareBonusIntroduce(callback: Callback<ResponseBody>) {
        request.getShareBonusIntroduce().enqueue(callback)
    }

    fun getShareBonusInfo(callback: Callback<ResponseBody>) {
        request.getShareBonusInfo().enqueue(callback)
    }

    fun increaseDivideProgressByWatchVideo(callback: Callback<ResponseBody>) {
        request.increaseDivideProgressByWatchVideo().enqueue(callback)
    }

}
