/*
 * Holds one withdrawal option bound by WithdrawAdapter. @Keep preserves its class and field names
 * through shrinking.
 */
package com.zenrario.renrenmusic.modules.me

import androidx.annotation.Keep

@Keep
data class WithdrawData(
    val cash: String,
    val isOnce: Int,
    val isCanCash: Int,
    var cashCardValidSeconds: Int,
    var isCashCard: Int
)
