/*
 * Counts down until energy is restored on the music screen. Each tick writes the remaining time
 * into energyDescTextView, and the end reloads the song info.
 */
package com.zenrario.renrenmusic.modules.music

import android.os.CountDownTimer
import android.widget.TextView
import com.zenrario.renrenmusic.R

class EnergyCountDownTimer(private val listener: RefreshCurrentMusicInfoCallback, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        listener.fragment.refreshCurrentMusicInfo()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Minutes are not padded but seconds are: 125000 ms gives 2 minutes and 5 seconds, shown
        // as "2:05".
        val sec = (millisUntilFinished / 1000) % 60
        listener.fragment.view?.findViewById<TextView>(R.id.energyDescTextView)?.text =
            StringBuilder()
                .append(millisUntilFinished / 60000).append(':')
                .append(if (sec < 10) 0 else "").append(sec)
                .toString()
    }

}
