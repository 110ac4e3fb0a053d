/*
 * A dialog that displays the per-song and total bonus rate strings from UserInfoManager.userInfo
 * and closes when confirmLayout is tapped. The texts are read once in onCreate, so later changes
 * to userInfo do not appear while it is open.
 */
package com.zenrario.renrenmusic.modules.music

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.prinotec.cnframework.HBAlertDialog
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager

class ContinueGuessRightMusicAlert(context: Context) : HBAlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_continue_guess_right_music)

        findViewById<TextView>(R.id.addPercentTextView).text = UserInfoManager.userInfo.oneMusicIncreaseBonusRate
        findViewById<TextView>(R.id.totalAddPercentTextView).text =
            UserInfoManager.userInfo.totalMusicIncreaseBonusRate
        // Confirm only dismisses; it reports nothing to the caller.
        findViewById<TextView>(R.id.confirmLayout).setOnClickListener {
            dismiss()
        }
    }
}
