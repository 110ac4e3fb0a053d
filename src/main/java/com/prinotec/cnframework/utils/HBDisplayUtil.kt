package com.prinotec.cnframework.utils

import android.content.Context

/**
 * Screen size and dp/px conversions from the context's display metrics.
 */
object HBDisplayUtil {

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dp2Px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    fun px2Dp(context: Context, px: Float): Float = px / context.resources.displayMetrics.density
}
