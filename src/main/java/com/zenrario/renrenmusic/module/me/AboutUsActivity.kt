/*
 * Shows a static about screen with a back button that finishes the activity, plus a title and
 * version text set in code.
 */
package com.zenrario.renrenmusic.module.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.zenrario.renrenmusic.R

class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "关于我们"
        findViewById<TextView>(R.id.versionNameTextView).text = "当前版本：2.1.0"

    }

    override fun onResume() {
        super.onResume()
        // Applied on each resume so the status bar keeps dark icons after returning from other
        // screens.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }
}
