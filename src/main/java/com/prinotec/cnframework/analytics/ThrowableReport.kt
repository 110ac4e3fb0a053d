package com.prinotec.cnframework.analytics

/**
 * Extension form of reportException(e).
 */
fun Throwable.reportException() {
    reportException(this)
}
