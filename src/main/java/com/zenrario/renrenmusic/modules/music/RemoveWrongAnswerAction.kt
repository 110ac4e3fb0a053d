/*
 * Runs after the remove-wrong-answer ad. It flags one randomly chosen wrong answer of the current
 * question as removed and redraws the answer list.
 */
package com.zenrario.renrenmusic.modules.music

import android.widget.Toast

class RemoveWrongAnswerAction(private val listener: RemoveWrongAnswerClickListener) : () -> Unit {
    override fun invoke() {
        val wrongAnswerList = listener.fragment.musicDataList.filter { !it.isRightAnswer }
        // With no wrong answers there is nothing to flag, and no toast is shown.
        if (wrongAnswerList.isEmpty()) {
            return
        }
        wrongAnswerList[(0 until wrongAnswerList.size).random()].remove = true
        listener.fragment.adapter.notifyDataSetChanged()
        Toast.makeText(listener.fragment.activity, "去掉错误答案成功喽，继续猜歌吧~", Toast.LENGTH_SHORT).show()
    }
}
