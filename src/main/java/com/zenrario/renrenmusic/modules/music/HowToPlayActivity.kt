/*
 * Shows a static screen that explains how to play; both the toolbar back icon and the go-to-guess
 * text simply finish the activity.
 */
package com.zenrario.renrenmusic.modules.music

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R

class HowToPlayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_play)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = "怎么玩"

        // Finishing returns to the screen that opened this one, which is how the user goes to
        // guessing.
        findViewById<TextView>(R.id.gotoGuessMusicTextView).setOnClickListener { finish() }
    }
}
