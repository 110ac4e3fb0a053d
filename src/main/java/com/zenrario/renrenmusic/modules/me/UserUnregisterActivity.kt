/*
 * Confirms account deletion. "Continue using" just closes the screen. "Continue unregister" calls
 * UserRequestHelper.unregister straight away, with no further prompt in this code. On code 0 it
 * shows a success toast and hands over to the application's logout. Any other code shows the
 * server's message, and a failed request shows the generic error string.
 */
package com.zenrario.renrenmusic.modules.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.GuessMusicApplication
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper

class UserUnregisterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_unregister)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).run {
            text = "账户注销"
        }
        findViewById<TextView>(R.id.continueUseTextView).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.continueUnregisterTextView).setOnClickListener {
            // The request starts on every tap, so repeated taps can send more than one unregister
            // call.
            UserRequestHelper.unregister(object : BaseCallback() {
                @SuppressLint("SetTextI18n")
                override fun onResponseSucceed(resultData: ResultData) {
                    // Only code 0 leads to logout. The toast is shown before logout runs.
                    if (resultData.code == 0) {
                        Toast.makeText(this@UserUnregisterActivity, "注销成功", Toast.LENGTH_LONG).show()
                        GuessMusicApplication.instance.logout()
                    } else {
                        // The server-supplied msg is shown as is, so the text the user sees
                        // depends on the response.
                        Toast.makeText(this@UserUnregisterActivity, resultData.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponseFailed() {
                    // This uses the resource-id overload of makeText, so the string is resolved
                    // from resources.
                    Toast.makeText(this@UserUnregisterActivity, R.string.request_error, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
