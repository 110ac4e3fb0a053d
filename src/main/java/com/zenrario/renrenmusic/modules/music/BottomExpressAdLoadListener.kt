/*
 * Receives the result of loading the bottom express ad for MusicFragment. A failed load is only
 * logged and leaves the layout as it is. A loaded ad replaces the one held in fragment.expressAd
 * and is shown in adContainer with a BottomExpressAdListener attached.
 */
package com.zenrario.renrenmusic.modules.music

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.R

class BottomExpressAdLoadListener(val fragment: MusicFragment) :
    HBAdLoadListener<HBExpressAd> {
    override fun onFailed(message: String) {
        HBAnalytics.logEvent(
            fragment.activity,
            "ad",
            Constants.adPlacementMusicBottomExpress,
            "ad_failed"
        )
    }

    override fun onSucceed(ad: HBExpressAd) {
        // Stops when the fragment has no view or no ad slot, which is also what lets the later
        // view!! hold.
        if (fragment.view?.findViewById<FrameLayout>(R.id.adContainer) == null) {
            return
        }
        fragment.view?.findViewById<LinearLayout>(R.id.container)?.visibility = View.VISIBLE
        fragment.view?.findViewById<FrameLayout>(R.id.adContainer)?.removeAllViews()
        // The old ad's release is called before its reference is overwritten by the new ad.
        fragment.expressAd?.release()
        fragment.expressAd = ad
        fragment.expressAd?.show(
            fragment.view!!.findViewById<FrameLayout>(R.id.adContainer),
            BottomExpressAdListener(this, ad),
            fragment.activity
        )
    }

}
