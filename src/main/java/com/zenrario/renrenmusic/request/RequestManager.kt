/*
 * Builds and caches the app's single Retrofit instance, and holds the constants and base
 * parameters that requests share. The first interceptor adds five base pairs, a signature, device
 * identifiers, a timestamp in seconds and the package name to every request. For non-POST methods
 * these go in the URL and for POST they go in the body; the interceptor then adds an Authorization
 * header when a user is logged in. The second interceptor runs after the first, so it keys its
 * timing map on the rewritten URL. Helper objects call getRetrofit and create their service
 * proxies from the result.
 */
package com.zenrario.renrenmusic.request

import android.os.Build

import com.prinotec.cnframework.HBApplication
import com.prinotec.nativeutils.HBNativeUtils
import com.leon.channel.helper.ChannelReaderUtil
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.utils.DeviceIdUtil

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Retrofit

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RequestManager {

    /**
     * Cache behind getRetrofit. Because it is public and mutable, a value assigned before the
     * first call is returned as it is, and setting it back to null makes the next call build a new
     * instance.
     */
    @JvmField
    var localRetrofit: Retrofit? = null

    /**
     * Used only as the connect timeout, in seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    const val DEFAULT_TIMEOUT = 60L

    const val REQUEST_SUCCESS_CODE = 0

    /**登陆过期                    **/
    const val REQUEST_SHOULD_LOGOUT = 1001

    val channelId: String @JvmName("channelId") get() = getChannelId()

    /**
     * Falls back to "004" when no channel is found; the channel is read twice, once for the null
     * check and once for the value.
     */
    fun getChannelId() : String {
        return if (ChannelReaderUtil.getChannel(HBApplication.context) == null) {
            "004"
        }else {
            ChannelReaderUtil.getChannel(HBApplication.context)
        }

    }

    /**
     * Evaluated once, when RequestManager is first initialized, so the SDK level, channel and
     * device id stay fixed for the process.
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
        // For a 4500-character message the loop runs twice and leaves msg holding the last 500
        // characters.
        while (msg.length > 2000) {
            msg.substring(0, 2000)
            msg = msg.substring(2000)
        }
    }

    val retrofit: Retrofit @JvmName("retrofit") get() = getRetrofit()

    fun getRetrofit(): Retrofit {

        if (localRetrofit != null) {
            return localRetrofit as Retrofit
        }

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // adds the common parameters, the signature and the auth header to every request
        builder.addInterceptor(Interceptor { chain ->
            val request = chain.request()

            var newRequest: Request.Builder

            // A fresh mutable copy is made per request, and only these five pairs go to
            // getEncodeRequestString, so request-specific fields and the timestamp are not part of
            // the signing input.
            val hashMap = HashMap(requestBaseParameter)

            // Every method other than POST, including GET, gets the common fields as query
            // parameters appended after any existing ones.
            if (request.method != "POST") {
                val urlBuilder = request.url.newBuilder()
                hashMap.forEach {
                    urlBuilder.addQueryParameter(it.key, it.value)
                }
                val sign = HBNativeUtils.getEncodeRequestString(hashMap, HBApplication.context)
                urlBuilder.addQueryParameter("sign", sign)
                urlBuilder.addQueryParameter("imei",DeviceIdUtil.getIMEI(HBApplication.context))
                urlBuilder.addQueryParameter("imei_device_id",DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                // Whole seconds are used, so 12345678 ms becomes "12345".
                urlBuilder.addQueryParameter("timestamp", "${System.currentTimeMillis() / 1000}")
                urlBuilder.addQueryParameter("package_name","com.zenrario.renrenmusic")
                newRequest = request.newBuilder()
                newRequest.url(urlBuilder.build())
            }else {
                // The body is rebuilt as multipart/form-data: original parts first, then sign, the
                // device ids, timestamp and package name, and last the base pairs.
                if (request.body is MultipartBody) {
                    val body = request.body as MultipartBody

                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)

                    body.parts.forEach { builder.addPart(it) }

                    val sign = HBNativeUtils.getEncodeRequestString(hashMap, HBApplication.context)
                    builder.addFormDataPart("sign", sign)
                    builder.addFormDataPart("imei",DeviceIdUtil.getIMEI(HBApplication.context))
                    builder.addFormDataPart("imei_device_id",DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    builder.addFormDataPart("timestamp", "${System.currentTimeMillis() / 1000}")
                    builder.addFormDataPart("package_name","com.zenrario.renrenmusic")
                    hashMap.forEach {
                        builder.addFormDataPart(it.key, it.value)
                    }
                    newRequest = request.newBuilder().post(builder.build())
                } else {
                    val body = request.body

                    val builder = FormBody.Builder()
                    // Existing pairs of a FormBody are copied first, still encoded. Any other body
                    // contributes nothing, so the new body holds only the added fields.
                    if (body is FormBody) {
                        val size = body.size
                        for (i in 0 until size) {
                            builder.addEncoded(body.encodedName(i), body.encodedValue(i))
                        }
                    }
                    // Unlike the multipart branch, the base pairs here come before the signature
                    // and the other added fields.
                    hashMap.forEach {
                        builder.add(it.key, it.value)
                    }
                    val sign = HBNativeUtils.getEncodeRequestString(hashMap, HBApplication.context)
                    builder.add("sign", sign)
                    builder.add("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                    builder.add("imei_device_id",DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    builder.add("timestamp", "${System.currentTimeMillis() / 1000}")
                    builder.add("package_name","com.zenrario.renrenmusic")
                    newRequest = request.newBuilder().post(builder.build())
                }
            }

            // header() replaces any Authorization header the caller already set.
            if (UserInfoManager.isLogin()) {
                newRequest.header("Authorization", UserInfoManager.authorization)
            }

            chain.proceed(newRequest.build())
        })

        // cancels a repeated request to the same URL within 10 ms
        builder.addInterceptor(object : Interceptor {
            // Entries are never removed, so one time per distinct request URL is kept for the
            // lifetime of the process.
            val requestTimes: MutableMap<String, Long> = ConcurrentHashMap()

            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // A URL not seen before gives 0, so the elapsed time is far above 10 and the
                // current time gets recorded.
                val lastTime = requestTimes[request.url.toString()] ?: 0L

                // Inside the 10 ms window the stored time is not refreshed, so the window stays
                // anchored to the last recorded time.
                if (System.currentTimeMillis() - lastTime < 10) {
                    chain.call().cancel()
                } else {
                    requestTimes[request.url.toString()] = System.currentTimeMillis()
                }
                return chain.proceed(request)
            }
        })

        val retrofitBuilder = Retrofit.Builder()
        // The system property "renrenmusic.baseUrl" points the app at another server.
        retrofitBuilder.baseUrl(System.getProperty("renrenmusic.baseUrl", "https://backend.example"))
        retrofitBuilder.client(builder.build())

        localRetrofit = retrofitBuilder.build()

        return localRetrofit as Retrofit
    }

}
