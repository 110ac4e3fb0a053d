/*
 * Collects free-text feedback and submits it through UserRequestHelper.feedback, closing the
 * screen only when the server answers with code 0. The toolbar back button finishes the activity.
 * The confirm button checks the input first, and the callback then turns each outcome into a
 * toast.
 */
package com.zenrario.renrenmusic.modules.me

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).run {
            text = "用户反馈"
        }
        findViewById<TextView>(R.id.confirmButton).apply {
            setOnClickListener {
                // The field is looked up on every click, so the text sent is whatever is typed at
                // the moment of the tap.
                var input = this@FeedbackActivity.findViewById<EditText>(R.id.feedbackEditText)
                var feedback = input.text.toString()
                // Only an empty field is blocked here. Text made only of spaces is not empty, so
                // it passes and is sent.
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(this@FeedbackActivity, "反馈内容不能为空哦~", Toast.LENGTH_LONG).show()
                } else {
                    UserRequestHelper.feedback(feedback, object : BaseCallback() {
                        override fun onResponseSucceed(resultData: ResultData) {
                            // Code 0 is the only success case. Any other code shows the generic
                            // error and keeps the typed text on screen so the user can retry.
                            if (resultData.code == 0) {
                                Toast.makeText(this@FeedbackActivity, "提交成功，感谢您的宝贵建议~", Toast.LENGTH_LONG).show()
                                finish()
                            } else {
                                Toast.makeText(this@FeedbackActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                            }
                        }

                        // A transport failure shows the same generic error as a non-zero code, and
                        // the activity stays open.
                        override fun onResponseFailed() {
                            Toast.makeText(this@FeedbackActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                        }
                    })
                }
            }
        }
    }
}
