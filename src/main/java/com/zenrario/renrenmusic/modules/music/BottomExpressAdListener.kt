/*
 * Reports the bottom express ad's clicks, views and failures to analytics under the music bottom
 * placement, and hides the ad area when the ad fails. Every callback logs twice: once under an
 * event name built from the ad's vendor type, and once under the shared "ad" name. This gives
 * counts per vendor as well as overall.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import android.widget.LinearLayout
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.R

class BottomExpressAdListener(
    private val loader: BottomExpressAdLoadListener,
    private val ad: HBExpressAd
) : HBExpressAdListener {

    override fun onAdClicked() {
        HBAnalytics.logEvent(loader.fragment.activity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementMusicBottomExpress, "clicked")
        HBAnalytics.logEvent(loader.fragment.activity, "ad", Constants.adPlacementMusicBottomExpress, "clicked")
    }

    override fun onAdViewed() {
        HBAnalytics.logEvent(loader.fragment.activity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementMusicBottomExpress, "viewed")
        HBAnalytics.logEvent(loader.fragment.activity, "ad", Constants.adPlacementMusicBottomExpress, "viewed")
    }

    override fun onAdFailed(message: String) {
        // The whole container is hidden, not just the ad slot. The ?. calls skip this when the
        // fragment has no view.
        loader.fragment.view?.findViewById<LinearLayout>(R.id.container)?.visibility = View.GONE
        HBAnalytics.logEvent(loader.fragment.activity, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementMusicBottomExpress, "failed")
        HBAnalytics.logEvent(loader.fragment.activity, "ad", Constants.adPlacementMusicBottomExpress, "failed")
    }

}
