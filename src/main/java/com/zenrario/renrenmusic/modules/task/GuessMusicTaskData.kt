/*
 * Describes one listening-task row: progress counts, reward and claim status drawn by
 * GuessMusicTaskAdapter.
 */
package com.zenrario.renrenmusic.modules.task

data class GuessMusicTaskData(
    val musicPosition: Int,
    val reward: String,// 奖励金额
    val rewardType: Int,//奖励类型
    val title: String,
    val downMusicNum: Int,// 听完歌曲的数量
    val upMusicNum: Int,// 总共歌曲的数量
    val status: Int,// 0未完成，1未领取，2已领取
    val type: Int
)
