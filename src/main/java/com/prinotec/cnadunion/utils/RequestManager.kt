package com.prinotec.cnadunion.utils

import com.prinotec.cnframework.HBApplication
import com.zenrario.renrenmusic.common.utils.DeviceIdUtil

object RequestManager {
    /**
     * The device id the app's own requests send, so a vendor's reward callback names the same user.
     */
    val deviceId: String
        get() = DeviceIdUtil.createDeviceId(HBApplication.context)
}
