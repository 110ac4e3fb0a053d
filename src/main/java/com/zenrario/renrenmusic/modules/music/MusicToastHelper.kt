/*
 * Shows a long, centered toast with the custom toast_music_watch_video_success layout, placing
 * desc in its desc2 TextView.
 */
package com.zenrario.renrenmusic.modules.music

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.zenrario.renrenmusic.R

object MusicToastHelper {

    fun showMusicWatchVideoSuccessText(desc: String, context: Context) {
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        // With a null root, the inflated layout's own root layout params are not applied.
        val localView = LayoutInflater.from(context).inflate(R.layout.toast_music_watch_video_success, null)
        localView.findViewById<TextView>(R.id.desc2).text = desc
        toast.view = localView
        toast.show()
    }

}
