package com.zenrario.renrenmusic.request

import e.k0

import h.f_2

object ShareBonusRequestHelper {

    /**
     * Created when this object is first used. If getRetrofit() has not run yet, this also builds
     * the shared client.
     */
    private val request = RequestManager.getRetrofit().b(ShareBonusRequest::class.java)

    /**
     * Login state is not checked, so visitors and signed-in users use the same paths.
     */
    fun getShareBonusIntroduce(callback: f_2<k0>) {
        request.getShareBonusIntroduce().a(callback)
    }

    fun getShareBonusInfo(callback: f_2<k0>) {
        request.getShareBonusInfo().a(callback)
    }

    fun increaseDivideProgressByWatchVideo(callback: f_2<k0>) {
        request.increaseDivideProgressByWatchVideo().a(callback)
    }

}
