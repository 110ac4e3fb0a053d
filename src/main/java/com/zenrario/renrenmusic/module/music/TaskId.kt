/*
 * Task identities with a name and an image; UNKNOWN is the lookup fallback.
 */
package com.zenrario.renrenmusic.module.music

import com.zenrario.renrenmusic.R

enum class TaskId(val value: Int, val idName: String, val drawableId: Int) {
    UNKNOWN(-1, "unknown", R.mipmap.ic_launcher);
}
