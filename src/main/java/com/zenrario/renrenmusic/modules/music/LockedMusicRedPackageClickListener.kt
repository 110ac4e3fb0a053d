/*
 * Answers taps on a still-locked song red package with a toast naming fragment.targetOffset more
 * right guesses; nothing is requested.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import android.widget.Toast

class LockedMusicRedPackageClickListener(private val listener: RefreshCurrentMusicInfoCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        Toast.makeText(listener.fragment.activity, "还需要猜对${listener.fragment.targetOffset}首歌，才能领取红包哦~", Toast.LENGTH_SHORT).show()
    }
}
