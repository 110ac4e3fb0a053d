package com.prinotec.cnadunion.adtype

interface HBAdLoadListener<T> {
    fun onSucceed(ad: T)

    fun onFailed(message: String)
}
