package com.prinotec.cnadunion.adtype

import android.content.Context
import com.prinotec.cnadunion.AdInfo

/**
 * Loads one ad of one vendor for a placement and reports it to the listener.
 */
abstract class HBBaseAdLoader<T : HBBaseAd>(val context: Context, val adPlacement: String, val adInfo: AdInfo) {

    abstract fun loadAd(listener: HBAdLoadListener<T>, params: HBAdParams?)
}
