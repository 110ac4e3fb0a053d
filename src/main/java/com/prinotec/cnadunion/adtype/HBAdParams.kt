package com.prinotec.cnadunion.adtype

/**
 * Size of an express ad in dp; a height of 0 lets the ad choose its height.
 */
class HBAdParams(expressWidthDp: Float, expressHeightDp: Float) {
    val adWidth = expressWidthDp
    val adHeight = expressHeightDp

    /**
     * The same size, under the names the dialogs pass. The last parameter only keeps this
     * constructor apart from the first; positional calls take the first.
     */
    constructor(width: Float, height: Float, @Suppress("UNUSED_PARAMETER") unused: Unit = Unit) : this(width, height)
}
