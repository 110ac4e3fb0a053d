/*
 * Runs after a rewarded answer video finishes. An isRight of 1 asks the server to double the
 * reward; any other value asks it to reset the wrong answer for the current song and then reloads
 * the song info.
 */
package com.zenrario.renrenmusic.modules.music

import android.widget.Toast
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData

class AnswerVideoRewardAction(
    private val adapter: MusicFragment.MusicAnswerAdapter,
    private val isRight: Int
) : () -> Unit {

    override fun invoke() {
        if (isRight == 1) {
            MusicRequestHelper.doubleReward(ShowVideoCallback(adapter.fragment))
        } else {
            MusicRequestHelper.resetErrorMusic(adapter.fragment.musicId, object : BaseCallback() {
                override fun onResponseSucceed(data: ResultData) {
                    if (data.code == 0) {
                        Toast.makeText(adapter.fragment.activity, "复活成功，继续猜歌吧~", Toast.LENGTH_LONG).show()
                    }
                    // The refresh runs whatever the response code is, so the screen is reloaded
                    // even when the reset is refused and no toast is shown.
                    adapter.fragment.refreshCurrentMusicInfo()
                }
            })
        }
    }

}
