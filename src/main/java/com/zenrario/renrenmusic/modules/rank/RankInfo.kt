/*
 * Immutable value holder whose class and fields @Keep protects from removal or renaming by code
 * shrinking.
 */
package com.zenrario.renrenmusic.modules.rank

import androidx.annotation.Keep

@Keep
data class RankInfo(
    val id: Int,
    val avatar: String,
    val nickname: String,
    val todayGuessMusicNum: Int,
    val bonus: String,
    val isLoginUser: Int
)
