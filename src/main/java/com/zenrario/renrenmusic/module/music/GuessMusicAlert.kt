/*
 * Shows the result of one guess: isRight picks the happy or sad mascot image and the matching
 * answer text, and tapping the next-music text runs the caller's actionListener and then dismisses
 * the dialog.
 */
package com.zenrario.renrenmusic.module.music

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.prinotec.cnframework.HBAlertDialog
import com.zenrario.renrenmusic.R

class GuessMusicAlert(context: Context, val isRight: Boolean) : HBAlertDialog(context) {
    /**
     * Optional callback set by the caller; when it is null, the tap only dismisses the dialog.
     */
    var actionListener: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_guess_music)
        findViewById<TextView>(R.id.startNextMusicTextView).setOnClickListener {
            this.actionListener?.let { it() }
            dismiss()
        }
        if (isRight) {
            findViewById<ImageView>(R.id.mascotImageView).setImageResource(R.drawable.ic_mascot_happy)
            findViewById<TextView>(R.id.answerTextView).text = "答对了"
        } else {
            findViewById<ImageView>(R.id.mascotImageView).setImageResource(R.drawable.ic_mascot_sad)
            findViewById<TextView>(R.id.answerTextView).text = "答错了"
        }
    }
}
