package com.zenrario.renrenmusic.request

import e.k0

import h.d_2
import h.i0.b
import h.i0.e_2
import h.i0.l

interface TaskRequest {

    /**
     * ByAuth and plain paths come in pairs, and TaskRequestHelper chooses between them with
     * UserInfoManager.isLogin().
     */
    @l("/api/guessmusic/signByAuth")
    @h.i0.d_2
    fun getSignTaskReward(@b("checkPoint") checkPoint : Int): d_2<k0>

    @e_2("/api/guessmusic/getSignTaskList")
    fun getSignTaskList(): d_2<k0>

    /**
     * signCreate, getSignCardInfo, getSignTaskList, isRedPackageFetched and getBreakthroughList
     * have no visitor variant.
     */
    @l("/api/task/signCreate")
    fun signCreate(): d_2<k0>

    @e_2("/api/task/getSignCardInfo")
    fun getSignCardInfo(): d_2<k0>

    @l("/api/guessmusic/musicTask/fetchRewardByAuth")
    @h.i0.d_2
    fun getGuessMusicTaskReward(@b("musicPosition") position : Int): d_2<k0>

    @e_2("/api/guessmusic/musicTaskListByAuth")
    fun getGuessMusicTaskList(): d_2<k0>

    @l("/api/guessmusic/fetchEnterRedPackageByAuth")
    fun fetchEnterRedPackage(): d_2<k0>

    @e_2("/api/isRedPackageFetched")
    fun isRedPackageFetched(): d_2<k0>

    @e_2("/api/guessmusic/stormPassTask")
    fun getBreakthroughList(): d_2<k0>

    @l("/api/guessmusic/fetchStormPassCoinsByAuth")
    @h.i0.d_2
    fun getBreakthroughReward(@b("taskId") taskId: Int): d_2<k0>

    @e_2("/api/guessmusic/everyDayTaskListByAuth")
    fun getDailyTaskList(): d_2<k0>

    /**
     * Key names differ between endpoints: "task_id" here, but "taskId" for the breakthrough
     * reward.
     */
    @l("/api/guessmusic/everyday/fetchRewardByAuth")
    @h.i0.d_2
    fun getDailyTaskReward(@b("task_id") taskId: Int, @b("musicPosition") musicPosition: Int): d_2<k0>






















    @l("/api/guessmusic/everyday/fetchReward")
    @h.i0.d_2
    fun getVisitorDailyTaskReward(@b("task_id") taskId: Int, @b("musicPosition") musicPosition: Int): d_2<k0>

    @e_2("/api/guessmusic/everyDayTaskList")
    fun getVisitorDailyTaskList(): d_2<k0>

    @l("/api/guessmusic/fetchStormPassCoins")
    @h.i0.d_2
    fun getVisitorBreakthroughReward(@b("taskId") taskId: Int): d_2<k0>

    @l("/api/guessmusic/fetchEnterRedPackage")
    fun visitorFetchEnterRedPackage(): d_2<k0>

    @l("/api/guessmusic/sign")
    @h.i0.d_2
    fun getVisitorSignTaskReward(@b("checkPoint") checkPoint : Int): d_2<k0>

    /**
     * The parameter is named checkPoint but is sent under the key "musicPosition".
     */
    @l("/api/guessmusic/musicTask/fetchReward")
    @h.i0.d_2
    fun getVisitorGuessMusicTaskReward(@b("musicPosition") checkPoint : Int): d_2<k0>

    @e_2("/api/guessmusic/musicTaskList")
    fun getVisitorGuessMusicTaskList(): d_2<k0>


}
