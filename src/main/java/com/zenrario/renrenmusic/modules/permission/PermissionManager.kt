/*
 * Decides whether to show the runtime request for five phone, storage and location permissions,
 * and limits repeated prompts with a timestamp and a counter stored through HBMMKV.
 * tryToRequestPermission returns true only when it actually fired the request, so the caller knows
 * to wait for onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
 */
package com.zenrario.renrenmusic.modules.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.PermissionChecker
import com.prinotec.cnframework.mmkv.HBMMKV

object PermissionManager {

    const val MMKV_LAST_REQUEST_PERMISSION_TIME = "MMKV_LAST_REQUEST_PERMISSION_TIME"
    const val MMKV_REQUEST_PERMISSION_COUNT = "MMKV_REQUEST_PERMISSION_COUNT"
    const val PERMISSION_REQUEST_CODE = 1000

    fun tryToRequestPermission(activity: Activity): Boolean {
        // Below Android 6.0 permissions are granted at install time, so there is nothing to
        // request at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // Missing any one of the five permissions triggers a request for all five.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Both defaults are 0, so the very first check passes the time test, because the
            // current epoch time is far above 600000 ms.
            val lastRequestTime = HBMMKV.getLong(MMKV_LAST_REQUEST_PERMISSION_TIME, 0)
            val requestCount = HBMMKV.getInt(MMKV_REQUEST_PERMISSION_COUNT, 0)

            // Ask at most once every 10 minutes, and no more than 300 times in total
            if (System.currentTimeMillis() - lastRequestTime > 10 * 60 * 1000 && requestCount < 300) {
                // Both values are saved before the request is made, so a count of 299 passes, is
                // saved as 300, and blocks every later call.
                HBMMKV.putLong(MMKV_LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis())
                HBMMKV.putInt(MMKV_REQUEST_PERMISSION_COUNT, requestCount + 1)

                activity.requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION),
                        PERMISSION_REQUEST_CODE)

                return true
            }

        }

        return false
    }

}
