/*
 * Immutable record of one user's standing: today's guessed-song count and rank, the gap to the
 * next user, and today's and yesterday's bonuses.
 */
package com.zenrario.renrenmusic.module.rank

data class UserRankInfo(
    val id:Int,
    val nickName:String,
    val avatar:String, //头像
    val todayGuessMusicRank:Int,
    val todayGuessMusicNum:Int,
    val musicNumFarAwayNextUser:Int,  //距离下一名还差几首歌
    val nextUserName:String,
    val todayBonus:String, //今日奖金
    val yesterdayRank:Int, //昨日排行
    val yesterdayBonus:String, //昨日奖金
    val yesterdayBonusStatus:Int, //昨日奖金领取状态
)
