package com.zenrario.renrenmusic.request

import com.zenrario.renrenmusic.UserInfoManager

import e.k0

import h.f_2

/**
 * Each method reads UserInfoManager.isLogin() at call time, so a login or logout switches the
 * endpoint for the next call, not for one already sent.
 */
object TaskRequestHelper {


    /**
     * Resolved on first use of this object. That first access also builds the shared client if
     * nothing has built it yet.
     */
    private val request = RequestManager.getRetrofit().b(TaskRequest::class.java)

    fun getSignInReward(checkPoint: Int,callback: f_2<k0>) {
        if (UserInfoManager.isLogin()) {
            request.getSignTaskReward(checkPoint).a(callback)
        } else {
            request.getVisitorSignTaskReward(checkPoint).a(callback)
        }
    }

    fun getGuessMusicTaskReward(position: Int,callback: f_2<k0>) {
        if (UserInfoManager.isLogin()) {
            request.getGuessMusicTaskReward(position).a(callback)
        } else {
            request.getVisitorGuessMusicTaskReward(position).a(callback)
        }
    }

    fun getGuessMusicTaskList(callback: f_2<k0>) {
        if (UserInfoManager.isLogin()) {
            request.getGuessMusicTaskList().a(callback)
        } else {
            request.getVisitorGuessMusicTaskList().a(callback)
        }
    }

    /**
     * No login check here: these calls use one path for everyone, and only the Authorization
     * header differs once logged in.
     */
    fun signCreate(callback: f_2<k0>) {
        request.signCreate().a(callback)
    }

    fun getSignCardInfo(callback: f_2<k0>) {
        request.getSignCardInfo().a(callback)
    }

    fun getSignTaskList(callback: f_2<k0>) {
        request.getSignTaskList().a(callback)
    }

    fun fetchEnterRedPackage(callback: f_2<k0>) {
        if (UserInfoManager.isLogin()) {
            request.fetchEnterRedPackage().a(callback)
        } else {
            request.visitorFetchEnterRedPackage().a(callback)
        }
    }

    fun isRedPackageFetched(callback: f_2<k0>) {
        request.isRedPackageFetched().a(callback)
    }

    fun getBreakthroughList(callback: f_2<k0>) {
        request.getBreakthroughList().a(callback)
    }

    fun getBreakthroughReward(taskId: Int, callback: f_2<k0>) {

        if (UserInfoManager.isLogin()) {
            request.getBreakthroughReward(taskId).a(callback)
        } else {
            request.getVisitorBreakthroughReward(taskId).a(callback)
        }

    }

    fun getDailyTaskList(callback: f_2<k0>) {
        if (UserInfoManager.isLogin()) {
            request.getDailyTaskList().a(callback)
        } else {
            request.getVisitorDailyTaskList().a(callback)
        }
    }

    /**
     * Both variants send taskId as "task_id" and musicPosition as "musicPosition".
     */
    fun getDailyTaskReward(taskId: Int, musicPosition: Int, callback: f_2<k0>) {

        if (UserInfoManager.isLogin()) {
            request.getDailyTaskReward(taskId,musicPosition).a(callback)
        } else {
            request.getVisitorDailyTaskReward(taskId,musicPosition).a(callback)
        }
    }
}
