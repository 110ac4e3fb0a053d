/*
 * Enumerates seven alert kinds; no behavior is attached to them here.
 */
package com.zenrario.renrenmusic.modules.music

enum class CustomAlertType {
    GUESS_MUSIC,
    DOUBLE_REWARD,
    GET_RED_PACKAGE,
    BREAKTHROUGH,
    SIGN_IN,
    GUESS_MUSIC_TASK,
    DAILY_TASK,
}
