/*
 * Holds one daily task entry that Gson fills from the task list JSON, including its status and
 * reward.
 */
package com.zenrario.renrenmusic.modules.task

data class DailyTaskData(
    val taskId: Int,
    val taskType: Int,
    val musicPosition: Int,
    val reward: String,
    val rewardType: Int,
    val title: String,
    val downMusicNum: Int,
    val upMusicNum: Int,
    val status: Int,
    val seconds: Int,
)
