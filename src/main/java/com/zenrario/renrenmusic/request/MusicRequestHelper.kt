/*
 * Hides the logged-in and visitor split of MusicRequest. Each paired method checks
 * UserInfoManager.isLogin() at call time and enqueues the matching call, while the four rank
 * methods always use their single path. Every method only enqueues and returns at once, and the
 * result reaches the caller only through the Callback it passed.
 */
package com.zenrario.renrenmusic.request

import com.zenrario.renrenmusic.UserInfoManager

import okhttp3.ResponseBody

import retrofit2.Callback

object MusicRequestHelper {

    /**
     * Built once, on first use of this object, from RequestManager's shared Retrofit instance.
     */
    private val request = RequestManager.retrofit.create(MusicRequest::class.java)

    fun getCurrentMusicInfo(callback: Callback<ResponseBody>) {
        // Login is checked per call, so after a logout the very next call already goes to the
        // visitor path.
        if (UserInfoManager.isLogin()) {
            request.getCurrentMusicInfo().enqueue(callback)
        } else {
            request.getVisitorCurrentMusicInfo().enqueue(callback)
        }
    }

    fun getTopTenRedPackage(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getTopTenRedPackage().enqueue(callback)
        } else {
            request.getVisitorTopTenRedPackage().enqueue(callback)
        }
    }

    fun fetchRedPackage(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.fetchRedPackage().enqueue(callback)
        } else {
            request.visitorFetchRedPackage().enqueue(callback)
        }
    }

    /**
     * The index is sent as the taskId form field.
     */
    fun fetchTopBarRedPackage(index: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.fetchTopBarRedPackage(index).enqueue(callback)
        } else {
            request.visitorFetchTopBarRedPackage(index).enqueue(callback)
        }
    }

    fun doubleReward(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.doubleReward().enqueue(callback)
        } else {
            request.visitorDoubleReward().enqueue(callback)
        }
    }

    fun resetErrorMusic(musicId: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.resetErrorMusic(musicId).enqueue(callback)
        } else {
            request.visitorResetErrorMusic(musicId).enqueue(callback)
        }
    }

    fun exchangeEnergy(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.exchangeEnergy().enqueue(callback)
        } else {
            request.visitorExchangeEnergy().enqueue(callback)
        }
    }

    /**
     * All four arguments pass unchanged and in order to whichever variant is chosen.
     */
    fun commitMusicAnswer(musicId: Int, answer: String, taskId: Int, taskType: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.commitMusicAnswer(musicId, answer, taskId, taskType).enqueue(callback)
        } else {
            request.visitorCommitMusicAnswer(musicId, answer, taskId, taskType).enqueue(callback)
        }
    }

    /**
     * There is no login check here, so visitors and logged-in users call the same path.
     */
    fun getTodayGuessMusicRankInfo(callback: Callback<ResponseBody>) {
        request.getTodayGuessMusicRankInfo().enqueue(callback)
    }

    fun getWithdrawRankInfo(callback: Callback<ResponseBody>) {
        request.getWithdrawRankInfo().enqueue(callback)
    }

    fun getRankRules(callback: Callback<ResponseBody>) {
        request.getRankRules().enqueue(callback)
    }

    fun getUserRankPanel(callback: Callback<ResponseBody>) {
        request.getUserRankPanel().enqueue(callback)
    }
}
