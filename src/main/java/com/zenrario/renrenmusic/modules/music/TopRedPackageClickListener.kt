/*
 * Claims a top red package on tap by passing its taskId to the adapter's fetchTopBarRedPackage,
 * then logs a click event.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import com.prinotec.cnframework.analytics.HBAnalytics

class TopRedPackageClickListener(
    private val adapter: MusicFragment.RedPackageAdapter,
    private val redPackageData: MusicFragment.RedPackageData
) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.fetchTopBarRedPackage(redPackageData.taskId)
        HBAnalytics.logEvent(adapter.fragment.activity, "get_top_red_package", "get_top_red_package")
    }
}
