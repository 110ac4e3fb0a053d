/*
 * Task categories keyed by raw integer codes, which are not contiguous; UNKNOWN (-1) is the
 * fallback.
 */
package com.zenrario.renrenmusic.modules.task

enum class TaskType(val value: Int) {
    LIFE_CYCLE(1), EVERY_DAY(2), RANDOM_COINS(3), STEP_WITHDRAW_COINS(4), CHECK_IN(5), INVITE_FRIENDS(6), NEWER_RED_PAPER(7), BREAKTHROUGH(11),
    TRY_PLAY(14), MUSIC(15),
    UNKNOWN(-1);
}
