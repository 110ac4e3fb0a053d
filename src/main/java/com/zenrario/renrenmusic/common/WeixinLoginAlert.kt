/*
 * Shows a login prompt with a close icon that only dismisses it. Its login text shows a toast,
 * dismisses the dialog, then hands off to WXManager.tryToLogin with the dialog's context.
 */
package com.zenrario.renrenmusic.common

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prinotec.cnframework.HBAlertDialog
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.WXManager

class WeixinLoginAlert(context: Context) : HBAlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the policy alerts, this dialog keeps the default cancel behaviour.
        setContentView(R.layout.alert_weixin_login)
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.loginTextView).setOnClickListener {
            Toast.makeText(context, "正在登录，请稍后", Toast.LENGTH_SHORT).show()
            dismiss()
            WXManager.tryToLogin(context)
        }
    }
}
