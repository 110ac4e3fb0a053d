/*
 * Builds its screen once in onCreate and reads both extras from the starting intent, so callers
 * must set them before starting it.
 */
package com.zenrario.renrenmusic.common

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R

/**
 * Shows the page at the URL extra ("EXTRA_KEY_URL") under the title extra ("EXTRA_KEY_TITLE").
 */
class GeneralWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_web_view)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra("EXTRA_KEY_TITLE")
        // A missing URL extra becomes an empty string, so loadUrl never gets null.
        findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra("EXTRA_KEY_URL") ?: "")
    }
}
