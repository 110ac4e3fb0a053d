package com.prinotec.cnadunion.adtype

import android.app.Activity
import com.prinotec.cnadunion.AdInfo

/**
 * A loaded ad of one placement. loadedTime is in milliseconds and decides when the ad expires.
 */
abstract class HBBaseAd(val adPlacement: String, val adInfo: AdInfo, val loadedTime: Long) {

    /**
     * True when the ad can only be shown in the activity it was loaded with (attachedActivity).
     */
    open fun needAttachedActivity() = false

    open val attachedActivity: Activity?
        get() = null

    open fun release() {
    }
}
