/*
 * One sign-in day; its status and reward drive the cells drawn by SignInAdapter.
 */
package com.zenrario.renrenmusic.modules.task

import androidx.annotation.Keep

@Keep
data class SignInData(
    val checkPoint: Int,
    val status: Int,
    val reward: Int,
    val rewardType: Int,
    val adType: Int,
    val atTime: String
)
