/*
 * Collects free-text feedback and sends it through UserRequestHelper.feedback, closing the screen
 * only when the server answers with code 0. Empty input is rejected with a toast before any
 * request. A failed request or any nonzero code shows the shared request_error text and keeps the
 * typed input for another try.
 */
package com.zenrario.renrenmusic.module.me

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper

class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "用户反馈"

        findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            val content = findViewById<EditText>(R.id.feedbackEditText).text.toString()
            // TextUtils.isEmpty only catches zero length, so text made only of whitespace is still
            // sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "反馈内容不能为空哦~", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            UserRequestHelper.feedback(content, object: BaseCallback () {

                override fun onResponseFailed() {
                    Toast.makeText(this@FeedbackActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                }

                override fun onResponseSucceed(resultData: ResultData) {
                    // A response that arrives can still carry an error code, so only code 0 counts
                    // as accepted; code 1, for example, takes the else branch.
                    if (resultData.code == 0) {
                        Toast.makeText(this@FeedbackActivity, "提交成功，感谢您的宝贵建议~", Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        Toast.makeText(this@FeedbackActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                    }
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Same status bar setup as the about screen, redone on every resume.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }
}
