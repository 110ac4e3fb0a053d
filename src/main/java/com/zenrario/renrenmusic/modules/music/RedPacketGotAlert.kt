/*
 * Shows a full-width dialog that cannot be cancelled and displays a money amount with a vertical
 * gold gradient. Tapping the background closes it and then runs the optional listener.
 */
package com.zenrario.renrenmusic.modules.music

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.R
import kotlinx.android.synthetic.main.alert_red_packet_got.*

class RedPacketGotAlert(context: Context, val money: String) : HBAlertDialog(context) {

    var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = window?.attributes
        params?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = params
        setContentView(R.layout.alert_red_packet_got)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        // The gradient runs from y=0 to the text size, so the two colours span one line of glyphs,
        // and CLAMP holds the end colour beyond it.
        getMoney.paint.shader = LinearGradient(0f, 0f, 0f, getMoney.textSize, Color.parseColor("#FFCC82"), Color.parseColor("#FF9D4B"), Shader.TileMode.CLAMP)
        getMoney.text = "\u00a5$money"

        alertBg.setOnClickListener {
            dismiss()
            listener?.invoke()
        }
    }
}
