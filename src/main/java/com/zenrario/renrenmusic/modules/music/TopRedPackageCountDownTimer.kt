/*
 * Drives the countdown of one top red package row. Each tick stores the remaining seconds in the
 * package data and updates the row's progress bar and mm:ss label. When the countdown ends, the
 * top red package list is reloaded.
 */
package com.zenrario.renrenmusic.modules.music

import android.os.CountDownTimer

class TopRedPackageCountDownTimer(
    private val adapter: MusicFragment.RedPackageAdapter,
    private val redPackageData: MusicFragment.RedPackageData,
    private val holder: MusicFragment.RedPackageAdapter.ViewHolder,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        adapter.fragment.refreshTopTenPackage()
    }

    override fun onTick(millisUntilFinished: Long) {
        redPackageData.countDownLastSeconds = (millisUntilFinished / 1000).toInt()
        holder.countDownProgressBar.progress =
            (redPackageData.countDownLastSeconds.toFloat() / redPackageData.countDownTotalSeconds * 100).toInt()
        val seconds = redPackageData.countDownLastSeconds % 60
        val minute = redPackageData.countDownLastSeconds / 60
        // Both parts are padded to two digits, so 65 seconds shows as "01:05".
        holder.countDownTimeTextView.text =
            StringBuilder().append(if (minute < 10) 0 else "").append(minute).append(':')
                .append(if (seconds < 10) 0 else "").append(seconds)
                .toString()
    }

}
