package com.prinotec.cnadunion.adtype.splash

interface HBSplashAdListener {

    enum class DismissedType {
        SKIP,
        TIME_OVER,
        OTHER
    }

    fun onAdClicked()

    fun onAdDismissed(dismissedType: DismissedType, dismissedMessage: String)

    fun onAdViewed()
}
