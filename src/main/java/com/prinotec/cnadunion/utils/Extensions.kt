package com.prinotec.cnadunion.utils

import android.util.Log

fun Throwable.reportException() {
    Log.e("HBAdUnion", "reportException", this)
}
