package com.prinotec.cnframework.analytics

import android.content.Context
import android.util.Log

/**
 * Stand-in for the analytics service, which is not part of this program: every event is written
 * to the log (tag "HBAnalytics") instead of being sent.
 */
object HBAnalytics {
    private const val TAG = "HBAnalytics"

    fun logEvent(context: Context?, category: String, action: String) {
        Log.i(TAG, "$category/$action")
    }

    fun logEvent(context: Context?, category: String, action: String, label: String) {
        Log.i(TAG, "$category/$action/$label")
    }
}
