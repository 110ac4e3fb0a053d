/*
 * Turns raw integers into TaskId, TaskType or TaskStatus by scanning each enum's values in order,
 * returning the first match or that enum's UNKNOWN.
 */
package com.zenrario.renrenmusic.modules.task

fun getTaskId(value: Int): TaskId {
    TaskId.values().forEach {
        if (value == it.value) {
            return it
        }
    }
    return TaskId.UNKNOWN
}
fun getTaskType(value: Int): TaskType {
    TaskType.values().forEach {
        if (value == it.value) {
            return it
        }
    }
    return TaskType.UNKNOWN
}
fun getTaskStatus(value: Int): TaskStatus {
    TaskStatus.values().forEach {
        if (value == it.value) {
            return it
        }
    }
    return TaskStatus.UNKNOWN
}
