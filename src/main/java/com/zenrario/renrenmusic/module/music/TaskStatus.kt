/*
 * Each status has a numeric value and a separate sort order: CAN_GET sorts first (0) and DONE
 * sorts last (3).
 */
package com.zenrario.renrenmusic.module.music

enum class TaskStatus(val value: Int, val sortValue: Int) {
    TODO(0, 1),                 //未完成
    CAN_GET(1, 0),              //待领奖
    DONE(2, 3),                 //已完成
    WAITING_TODO(3, 2),         //待开始
    UNKNOWN(-1, -1)
}
