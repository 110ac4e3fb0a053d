package com.prinotec.cnframework

import android.app.AlertDialog
import android.content.Context

/**
 * Base dialog. Its dismiss listener is called directly when the dialog stops instead of through
 * a Message, so a pooled Message can never keep the listener (and what it holds) alive.
 */
open class HBAlertDialog(context: Context) : AlertDialog(context) {

    private var antiLeakOnDismissListener: (() -> Unit)? = null

    /** True once the dialog has stopped and its dismiss listener has run. */
    var stopped = false
        private set

    fun setAntiLeakOnDismissListener(listener: () -> Unit) {
        antiLeakOnDismissListener = listener
    }

    override fun onStop() {
        super.onStop()
        stopped = true
        antiLeakOnDismissListener?.invoke()
    }
}
