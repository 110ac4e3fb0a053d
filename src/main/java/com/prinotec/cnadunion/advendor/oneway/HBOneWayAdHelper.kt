package com.prinotec.cnadunion.advendor.oneway

import android.content.Context
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAdLoader

/**
 * OneWay serves no ad type here: it has no loader, so none of its ads is ever shown.
 */
object HBOneWayAdHelper {
    fun getLastShowAdTime(adPlacement: String) = 0L

    fun getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<*>? = null
}
