/*
 * Handles the remove-wrong-answer button. Unless an answer has already been removed, it shows an
 * interstitial ad and hands RemoveWrongAnswerAction over as the action passed with it.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import android.widget.Toast
import com.zenrario.renrenmusic.Constants

class RemoveWrongAnswerClickListener(val fragment: MusicFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only one wrong answer may be removed per question
        if (fragment.musicDataList.any { it.remove }) {
            Toast.makeText(fragment.activity, "每次只能去掉一个答案哦~", Toast.LENGTH_SHORT).show()
            return
        }
        fragment.activity.showInterstitialAd(
            "remove_wrong_answer",
            Constants.adPlacementInterstitial,
            RemoveWrongAnswerAction(this)
        )
    }
}
