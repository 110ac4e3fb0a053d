/*
 * Holds one level's number, status, coin reward, and task and ad type ids.
 */
package com.zenrario.renrenmusic.modules.task

import androidx.annotation.Keep

@Keep
data class BreakthroughData (
    val checkPoint: Int,
    var status: Int, // 0：已过关、1：当前关、2：未过关
    val coins: Int,
    val taskId: Int,
    val taskType: Int,
    val adType: Int
)
