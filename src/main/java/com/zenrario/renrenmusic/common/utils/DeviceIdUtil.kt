package com.zenrario.renrenmusic.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.prinotec.cnframework.mmkv.HBMMKV
import java.util.UUID

object DeviceIdUtil {
    private const val MMKV_DEVICE_ID = "MMKV_DEVICE_ID"

    /**
     * A random id made on first use and kept, so it stays the same for this install.
     */
    fun createDeviceId(context: Context): String {
        var deviceId = HBMMKV.getString(MMKV_DEVICE_ID, "")
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            HBMMKV.putString(MMKV_DEVICE_ID, deviceId)
        }
        return deviceId
    }

    /**
     * Empty when the phone-state permission is not granted or the device has no IMEI.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    /**
     * The IMEI where it can be read, else the device id.
     */
    fun createImeiDeviceId(context: Context): String {
        return getIMEI(context).ifEmpty { createDeviceId(context) }
    }
}
