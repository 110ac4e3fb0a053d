/*
 * Builds its views in onCreate from the constructor's texts. The confirm listener is read only
 * when the button is tapped, so it may be set or replaced at any time before that.
 */
package com.zenrario.renrenmusic.common.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prinotec.cnframework.HBAlertDialog
import com.zenrario.renrenmusic.R

/**
 * A message with a confirm button and, when a cancel label is given, a cancel button. Either
 * button dismisses the alert; confirm first runs the confirm listener.
 */
class SimpleAlert(
    context: Context,
    private val message: String,
    private val btnLabelConfirm: String,
    private val btnLabelCancel: String? = null
) : HBAlertDialog(context) {

    /**
     * While this is null, confirm does nothing but dismiss.
     */
    private var confirmListener: (() -> Unit)? = null

    fun setConfirmListener(listener: (() -> Unit)?) {
        confirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_simple)
        // A transparent window lets the layout's own background show instead of the dialog's
        // default one.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        findViewById<TextView>(R.id.messageTextView).text = message
        findViewById<TextView>(R.id.confirmTextView).apply {
            text = btnLabelConfirm
            setOnClickListener {
                confirmListener?.invoke()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancelTextView).apply {
            if (btnLabelCancel == null) {
                // GONE, unlike INVISIBLE, also frees the button's space in the layout.
                visibility = View.GONE
            } else {
                text = btnLabelCancel
                setOnClickListener { dismiss() }
            }
        }
    }
}
