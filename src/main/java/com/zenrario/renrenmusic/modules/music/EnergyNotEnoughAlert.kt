/*
 * A dialog reporting insufficient energy, showing how many energy points one video grants. Close
 * just dismisses. Confirm first runs the caller's optional callback and then dismisses, so the
 * caller sets confirmLayoutClickedListener before showing it.
 */
package com.zenrario.renrenmusic.modules.music

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.prinotec.cnframework.HBAlertDialog
import com.zenrario.renrenmusic.R

class EnergyNotEnoughAlert(
    context: Context,
    private val energyCountPerVideo: Int
) : HBAlertDialog(context) {
    /**
     * If this is left null, confirm only dismisses.
     */
    var confirmLayoutClickedListener: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_energy_not_enough)
        findViewById<TextView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.confirmLayout).setOnClickListener {
            // The callback runs before dismiss, while the dialog is still showing.
            confirmLayoutClickedListener?.invoke()
            dismiss()
        }
        // The count is placed in front of a fixed suffix, e.g. 5 gives "5点猜歌能量".
        findViewById<TextView>(R.id.getEnergyTextView).text = "${energyCountPerVideo}点猜歌能量"
    }
}
