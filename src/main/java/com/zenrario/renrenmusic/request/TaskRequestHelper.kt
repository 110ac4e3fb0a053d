/*
 * Wraps TaskRequest so that callers pass a callback and the call is enqueued asynchronously.
 * Methods that have a visitor counterpart check UserInfoManager.isLogin() at call time: they use
 * the ByAuth endpoint for a logged-in user and the visitor endpoint otherwise. The remaining
 * methods call a single endpoint regardless of login. Arguments are forwarded unchanged.
 */
package com.zenrario.renrenmusic.request

import com.zenrario.renrenmusic.UserInfoManager

import okhttp3.ResponseBody

import retrofit2.Callback

object TaskRequestHelper {


    /**
     * Created on first use of the object, which builds or reuses RequestManager's Retrofit; the
     * proxy stays bound to that instance even if localRetrofit is replaced later.
     */
    private val request = RequestManager.getRetrofit().create(TaskRequest::class.java)

    /**
     * The same check point value goes to signByAuth when logged in or to sign otherwise, both
     * times as the checkPoint field.
     */
    fun getSignInReward(checkPoint: Int,callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getSignTaskReward(checkPoint).enqueue(callback)
        } else {
            request.getVisitorSignTaskReward(checkPoint).enqueue(callback)
        }
    }

    fun getGuessMusicTaskReward(position: Int,callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getGuessMusicTaskReward(position).enqueue(callback)
        } else {
            request.getVisitorGuessMusicTaskReward(position).enqueue(callback)
        }
    }

    fun getGuessMusicTaskList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getGuessMusicTaskList().enqueue(callback)
        } else {
            request.getVisitorGuessMusicTaskList().enqueue(callback)
        }
    }

    /**
     * No login check here: signCreate, getSignCardInfo, getSignTaskList, isRedPackageFetched and
     * getBreakthroughList always hit one endpoint, and only the interceptor's Authorization header
     * changes with login state.
     */
    fun signCreate(callback: Callback<ResponseBody>) {
        request.signCreate().enqueue(callback)
    }

    fun getSignCardInfo(callback: Callback<ResponseBody>) {
        request.getSignCardInfo().enqueue(callback)
    }

    fun getSignTaskList(callback: Callback<ResponseBody>) {
        request.getSignTaskList().enqueue(callback)
    }

    fun fetchEnterRedPackage(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.fetchEnterRedPackage().enqueue(callback)
        } else {
            request.visitorFetchEnterRedPackage().enqueue(callback)
        }
    }

    fun isRedPackageFetched(callback: Callback<ResponseBody>) {
        request.isRedPackageFetched().enqueue(callback)
    }

    fun getBreakthroughList(callback: Callback<ResponseBody>) {
        request.getBreakthroughList().enqueue(callback)
    }

    fun getBreakthroughReward(taskId: Int, callback: Callback<ResponseBody>) {

        if (UserInfoManager.isLogin()) {
            request.getBreakthroughReward(taskId).enqueue(callback)
        } else {
            request.getVisitorBreakthroughReward(taskId).enqueue(callback)
        }

    }

    fun getDailyTaskList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getDailyTaskList().enqueue(callback)
        } else {
            request.getVisitorDailyTaskList().enqueue(callback)
        }
    }

    /**
     * Both taskId and musicPosition are passed, in that order, to either daily reward endpoint.
     */
    fun getDailyTaskReward(taskId: Int, musicPosition: Int, callback: Callback<ResponseBody>) {

        if (UserInfoManager.isLogin()) {
            request.getDailyTaskReward(taskId,musicPosition).enqueue(callback)
        } else {
            request.getVisitorDailyTaskReward(taskId,musicPosition).enqueue(callback)
        }
    }
}
