package com.prinotec.cnadunion

interface AdStatusListener {
    /**
     * Called when ads switch on after the configuration has arrived.
     */
    fun onAdEnabled()
}
