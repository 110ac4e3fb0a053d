package com.prinotec.cnadunion.utils

import android.content.Context

object DisplayUtil {
    fun screenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    /**
     * The display height, which leaves out the navigation bar.
     */
    fun screenWithOutNavigationBarHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
