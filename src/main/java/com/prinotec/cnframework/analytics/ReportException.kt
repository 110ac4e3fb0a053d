package com.prinotec.cnframework.analytics

import android.util.Log

/**
 * Reports a caught exception. Like HBAnalytics, the report service is not part of this program,
 * so the report is written to the log.
 */
fun reportException(e: Throwable) {
    Log.e("HBAnalytics", "reportException", e)
}
