/*
 * Holds one ranking entry, as parsed by Gson from the response list.
 */
package com.zenrario.renrenmusic.module.rank

data class RankInfo(
    val id: Int,
    val avatar: String,
    val nickname: String,
    val todayGuessMusicNum: Int,
    val bonus: String,
    val isLoginUser: Int
)
