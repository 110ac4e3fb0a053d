package com.zenrario.renrenmusic.common

import android.content.Context
import android.content.Intent

/**
 * Intent that reuses the target activity when it is already on top.
 */
class SingleTopIntent(context: Context, cls: Class<*>) : Intent(context, cls) {
    init {
        addFlags(FLAG_ACTIVITY_SINGLE_TOP)
    }
}
