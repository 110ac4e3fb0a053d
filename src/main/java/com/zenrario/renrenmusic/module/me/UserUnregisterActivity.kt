/*
 * Account-deletion confirmation screen. The back arrow and the continue-using button both just
 * close it. The confirm button calls UserRequestHelper.unregister; on a response with code 0, it
 * shows a toast and logs out through the application instance. The status bar is set to dark font
 * each time the screen resumes.
 */
package com.zenrario.renrenmusic.module.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.zenrario.renrenmusic.GuessMusicApplication
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper

class UserUnregisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_unregister)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbarTitle).text = "账户注销"

        findViewById<TextView>(R.id.continueUseTextView).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.continueUnregisterTextView).setOnClickListener {
            UserRequestHelper.unregister(object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // Only code 0 is treated as success; any other code leaves the screen open
                    // with no message. The activity is not finished here even when the request
                    // succeeds.
                    if (resultData.code == 0) {
                        Toast.makeText(this@UserUnregisterActivity, "注销成功", Toast.LENGTH_LONG).show()
                        GuessMusicApplication.getInstance().logout()
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied in onResume rather than onCreate, so the dark status-bar font is set again
        // whenever the screen comes back to the foreground.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }
}
