package com.prinotec.cnadunion.adtype.express

interface HBExpressAdListener {
    fun onAdViewed()

    fun onAdClicked()

    fun onAdFailed(message: String)
}
