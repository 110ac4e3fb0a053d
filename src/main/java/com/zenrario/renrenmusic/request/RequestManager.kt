package com.zenrario.renrenmusic.request

import android.os.Build

import com.prinotec.cnframework.HBApplication
import com.prinotec.nativeutils.HBNativeUtils
import com.leon.channel.helper.ChannelReaderUtil
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.utils.DeviceIdUtil

import e.a0
import e.c0
import e.f0
import e.i0
import e.v

import h.d0

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Singleton for the shared client. It is initialised on first access, which also reads the channel
 * and device id below.
 */
object RequestManager {

    /**
     * Exposed as a plain static field. Anything assigned here before the first getRetrofit() call
     * is returned instead of a newly built instance.
     */
    @JvmField
    var localRetrofit: d0? = null

    /**
     * Passed with TimeUnit.SECONDS, so 60 seconds.
     */
    const val DEFAULT_TIMEOUT = 60L

    const val REQUEST_SUCCESS_CODE = 0

    /**登陆过期                    **/
    const val REQUEST_SHOULD_LOGOUT = 1001

    /**
     * Falls back to "004" when no channel can be read.
     */
    fun getChannelId() : String {
        return if (ChannelReaderUtil.getChannel(HBApplication.context) == null) {
            "004"
        }else {
            ChannelReaderUtil.getChannel(HBApplication.context)
        }

    }

    /**
     * Computed once when RequestManager is first used, so version, channel and device id stay
     * fixed for the whole process.
     */
    private val requestBaseParameter = mapOf(
        "os" to Build.VERSION.SDK_INT.toString(),
        "version" to "5.2.0",
        "app_id" to Constants.appId,
        "channel_id" to getChannelId(),
        "device_id" to DeviceIdUtil.createDeviceId(HBApplication.context)
    )

    // walks the message in chunks of 2000 characters
    internal fun print(message: String) {
        var msg = message
        while (msg.length > 2000) {
            msg.substring(0, 2000)
            msg = msg.substring(2000)
        }
    }

    /**
     * Built on the first call and cached in localRetrofit, so later calls return that same
     * instance.
     */
    fun getRetrofit(): d0 {

        if (localRetrofit != null) {
            return localRetrofit as d0
        }

        val builder = e.d0.a_2()
        builder.b(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // adds the common parameters, the signature and the auth header to every request
        builder.a(a0 { chain ->
            var startTime = System.currentTimeMillis()

            val request = chain.S()

            var newRequest: f0.a_2

            // This is a per-request copy, so the shared base map is never changed. Nothing is
            // added to it, so every sign below covers only these five base fields, not timestamp,
            // imei or the request's own fields.
            val hashMap = HashMap(requestBaseParameter)

            if (request.c_4 != "POST") {
                val newBuider = request.b.f()
                hashMap.forEach {
                    newBuider.a(it.key, it.value)
                }
                val sign = HBNativeUtils.getEncodeRequestString(hashMap, HBApplication.context)
                newBuider.a("sign", sign)
                newBuider.a("imei",DeviceIdUtil.getIMEI(HBApplication.context))
                newBuider.a("imei_device_id",DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                // Seconds, not milliseconds: 12_345_678 ms becomes "12345".
                newBuider.a("timestamp", "${System.currentTimeMillis() / 1000}")
                newBuider.a("package_name","com.zenrario.renrenmusic")
                newRequest = f0.a_2(request)
                newRequest.a = newBuider.b()
            }else {
                if (request.e_4 is c0) {
                    val body = request.e_4 as c0

                    val builder = c0.a_2()
                    builder.d(c0.h)

                    builder.b(body.f_4[0])

                    val sign = HBNativeUtils.getEncodeRequestString(hashMap, HBApplication.context)
                    builder.a("sign", sign)
                    builder.a("imei",DeviceIdUtil.getIMEI(HBApplication.context))
                    builder.a("imei_device_id",DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    builder.a("timestamp", "${System.currentTimeMillis() / 1000}")
                    builder.a("package_name","com.zenrario.renrenmusic")
                    hashMap.forEach {
                        builder.a(it.key, it.value)
                    }
                    newRequest = f0.a_2(request).e(builder.c())
                } else {
                    val body = request.e_4

                    val builder = v.a_2()
                    // Existing pairs of a v body are copied first. Any other body contributes
                    // nothing, so the new body holds only the added fields.
                    if (body is v) {
                        val size = body.b_3.size
                        for (i in 0 until size) {
                            builder.a(body.b_3[i], body.c[i])
                        }
                    }
                    hashMap.forEach {
                        builder.a(it.key, it.value)
                    }
                    val sign = HBNativeUtils.getEncodeRequestString(hashMap, HBApplication.context)
                    builder.a("sign", sign)
                    builder.a("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                    builder.a("imei_device_id",DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    builder.a("timestamp", "${System.currentTimeMillis() / 1000}")
                    builder.a("package_name","com.zenrario.renrenmusic")
                    newRequest = f0.a_2(request).e(builder.b())
                }
            }

            // Visitor requests go out with no Authorization header.
            if (UserInfoManager.isLogin()) {
                newRequest.a("Authorization", UserInfoManager.getAuthorization())
                newRequest.b()
            }

            startTime = System.currentTimeMillis()

            val response = chain.a(newRequest.b())

            response
        })

        // cancels a repeated request to the same URL within 10 ms
        builder.a(object : a0 {
            // Entries are never removed, so one time per distinct request.b.j is kept for the
            // lifetime of the process.
            val requestTimes: MutableMap<String, Long> = LinkedHashMap()

            override fun intercept(chain: a0.a_2): i0 {
                val request = chain.S()
                // A key seen for the first time reads 0L, so its first request is never inside the
                // 10 ms window.
                val lastTime = requestTimes[request.b.j] ?: 0L

                if (System.currentTimeMillis() - lastTime < 10) {
                    chain.call().cancel()
                } else {
                    // The stored time is refreshed only outside the window, so the 10 ms counts
                    // from the last request that passed this check.
                    requestTimes[request.b.j] = System.currentTimeMillis()
                }
                return chain.a(request)
            }
        })

        val retrofitBuilder = d0.b()
        retrofitBuilder.a("https://backend.example")
        retrofitBuilder.b = e.d0(builder)

        localRetrofit = retrofitBuilder.b()

        return localRetrofit as d0
    }

}
