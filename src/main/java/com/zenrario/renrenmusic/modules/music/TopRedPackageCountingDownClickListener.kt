/*
 * Answers taps on a top red package whose countdown is still running with a toast; nothing is
 * claimed.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import android.widget.Toast

class TopRedPackageCountingDownClickListener(
    private val adapter: MusicFragment.RedPackageAdapter
) : View.OnClickListener {
    override fun onClick(view: View?) {
        Toast.makeText(adapter.fragment.activity, "倒计时结束后，即可领取红包哦~", Toast.LENGTH_SHORT).show()
    }
}
