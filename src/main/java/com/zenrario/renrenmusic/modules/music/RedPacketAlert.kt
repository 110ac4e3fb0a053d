/*
 * Builds a dialog as wide as the screen, on a transparent window, that back presses and outside
 * taps cannot cancel.
 */
package com.zenrario.renrenmusic.modules.music

import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.R

class RedPacketAlert(context: Context) : HBAlertDialog(context) {

    private var listener: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width is set on the window attributes before the content view is attached.
        val layoutParams = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_red_packet)
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        setCancelable(false)

        // Tapping alertBg is the only way to close the dialog; it dismisses first, then calls the
        // listener with true.
        findViewById<ImageView>(R.id.alertBg).setOnClickListener {
            this@RedPacketAlert.dismiss()
            listener?.invoke(true)
        }
    }

    /**
     * The listener must be set before the tap, or the tap only dismisses.
     */
    fun setOnClickListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

}
