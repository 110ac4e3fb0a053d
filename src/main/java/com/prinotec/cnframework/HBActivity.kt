package com.prinotec.cnframework

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity that shows dialogs for its screens and tells whether one of them is still up.
 */
open class HBActivity : AppCompatActivity() {

    private val dialogs = mutableListOf<Dialog>()

    val isDialogShowing: Boolean
        get() = dialogs.any { it.isShowing }

    /**
     * Shows the dialog unless the activity is finishing, and keeps it for isDialogShowing.
     */
    fun showDialog(dialog: Dialog) {
        if (isFinishing) {
            return
        }
        dialogs.removeAll { !it.isShowing }
        dialogs.add(dialog)
        dialog.show()
    }
}
