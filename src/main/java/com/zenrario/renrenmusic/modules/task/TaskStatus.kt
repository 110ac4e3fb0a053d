package com.zenrario.renrenmusic.modules.task

enum class TaskStatus(val value: Int, val sortValue: Int) {
    TODO(0, 1), CAN_GET(1, 0), DONE(2, 3), WAITING_TODO(3, 2), UNKNOWN(-1, -1);
}
