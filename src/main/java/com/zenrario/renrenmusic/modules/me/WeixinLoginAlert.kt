/*
 * Dialog offering WeChat login. Close only dismisses it. Login shows a toast, dismisses, then
 * calls WXManager.tryToLogin with the dialog's own context, because the constructor parameter is
 * not stored as a property.
 */
package com.zenrario.renrenmusic.modules.me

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
        setContentView(R.layout.alert_weixin_login)
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            this@WeixinLoginAlert.dismiss()
        }
        findViewById<TextView>(R.id.loginTextView).setOnClickListener {
            Toast.makeText(context, "正在登录，请稍后", Toast.LENGTH_SHORT).show()
            // The dialog is dismissed before the login call, so it is already closing while
            // WXManager works.
            dismiss()
            WXManager.tryToLogin(context)
        }
    }
}
