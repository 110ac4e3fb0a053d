/*
 * Shows a static about screen: the toolbar back icon closes the activity, and the title and
 * version label are set from fixed strings rather than read from the package.
 */
package com.zenrario.renrenmusic.modules.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R

class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "关于我们"
        findViewById<TextView>(R.id.versionNameTextView).text = "5.2.0"
    }
}
