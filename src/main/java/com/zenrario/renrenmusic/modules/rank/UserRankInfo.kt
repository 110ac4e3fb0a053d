package com.zenrario.renrenmusic.modules.rank

import androidx.annotation.Keep

// 排行信息
@Keep
data class UserRankInfo(
    val id: Int,
    val nickName: String, // 昵称
    val avatar: String, // 头像url
    val todayGuessMusicRank: Int, // 今日猜对歌曲数量排行
    val todayGuessMusicNum: Int, // 今日猜对多少首歌
    val musicNumFarAwayNextUser: Int, // 和下一个用户差多少首歌
    val nextUserName: String, // 下一个用户的昵称
    val todayBonus: String, // 今日奖励
    val yesterdayRank: Int, // 昨日名次
    val yesterdayBonus: String,
    val yesterdayBonusStatus: Int,
)
