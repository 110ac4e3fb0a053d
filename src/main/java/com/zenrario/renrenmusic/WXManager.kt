/*
 * Wraps the WeChat OpenSDK for two actions: sharing a web page link and starting a WeChat login.
 * share builds the page message first, then loads the thumbnail with Glide and sends the request
 * only once the bitmap is ready, so the send happens asynchronously. tryToLogin registers the app
 * id, checks that WeChat is installed and sends an auth request; its response is handled outside
 * these methods. Every access to wxApi creates a new IWXAPI from the application context and the
 * configured app id.
 */
package com.zenrario.renrenmusic

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

object WXManager {
    /**
     * Local codes that share maps to the SDK's chat or timeline scene.
     */
    const val WX_SHARE_TYPE_SESSION = 100
    const val WX_SHARE_TYPE_TIMELINE = 101

    const val WX_REQUEST_SCOPE_USERINFO = "snsapi_userinfo"
    /**
     * Sent as the auth request's state, which WeChat returns with its response so the login reply
     * can be matched.
     */
    const val WX_REQUEST_STATE_LOGIN = "waterpal_wx_login"

    fun share(context: Context, shareType: Int, url: String, title: String, description: String, imageUrl: String) {
        val wxWebPageObj = WXWebpageObject()
        wxWebPageObj.webpageUrl = url
        val wxMediaMessage = WXMediaMessage(wxWebPageObj)
        wxMediaMessage.title = title
        wxMediaMessage.description = description

        // Only onResourceReady is overridden, so if the image cannot be loaded nothing is sent.
        Glide.with(context).asBitmap().load(imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                wxMediaMessage.thumbData = bitmapToByteArray(resource)

                val request = SendMessageToWX.Req()
                // For example, shareType 100 at currentTimeMillis 5000 gives "100webpage5000".
                request.transaction = "${shareType}webpage${System.currentTimeMillis()}"
                request.message = wxMediaMessage
                // Any other shareType leaves scene at the SDK's default.
                when (shareType) {
                    WX_SHARE_TYPE_SESSION -> request.scene = SendMessageToWX.Req.WXSceneSession
                    WX_SHARE_TYPE_TIMELINE -> request.scene = SendMessageToWX.Req.WXSceneTimeline
                }

                wxApi.sendReq(request)
            }
        })
    }

    fun tryToLogin(context: Context) {
        // The app id is registered before the install check and the auth request.
        wxApi.registerApp(Constants.wxAppId)

        if (wxApi.isWXAppInstalled) {
            val req = SendAuth.Req()
            req.scope = WX_REQUEST_SCOPE_USERINFO
            req.state = WX_REQUEST_STATE_LOGIN
            wxApi.sendReq(req)
        } else {
            Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_LONG).show()
        }
    }

    val wxApi: IWXAPI
        get() = WXAPIFactory.createWXAPI(HBApplication.context, Constants.wxAppId)

    private fun bitmapToByteArray(bmp: Bitmap): ByteArray {
        val bos = ByteArrayOutputStream()
        var result = ByteArray(0)
        try {
            // Compresses at JPEG quality 100; the size of the result is not limited here.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            result = bos.toByteArray()
        } catch (e: Exception) {
            // On failure the exception is reported and an empty array is returned as the
            // thumbnail.
            reportException(e)
        } finally {
            bos.close()
        }
        return result
    }
}
