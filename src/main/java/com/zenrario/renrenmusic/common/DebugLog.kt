/*
 * Forwards each message unchanged to Log.d under the given tag.
 */
package com.zenrario.renrenmusic.common

import android.util.Log

object DebugLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
