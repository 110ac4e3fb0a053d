/*
 * Converts raw integers to task enums by scanning each enum's values in declaration order and
 * returning the first match, or UNKNOWN otherwise. For example, getTaskStatus(1) gives CAN_GET and
 * getTaskStatus(9) gives UNKNOWN.
 */
package com.zenrario.renrenmusic.module.music

fun getTaskType(value: Int): TaskType {
    TaskType.values().forEach {
        if (value == it.value) {
            return it
        }
    }
    return TaskType.UNKNOWN
}

fun getTaskId(value: Int): TaskId {
    TaskId.values().forEach {
        if (value == it.value) {
            return it
        }
    }
    return TaskId.UNKNOWN
}

fun getTaskStatus(value: Int): TaskStatus {
    TaskStatus.values().forEach {
        if (value == it.value) {
            return it
        }
    }
    return TaskStatus.UNKNOWN
}
