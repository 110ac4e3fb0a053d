/*
 * Receives login and share results that the WeChat SDK sends back to the app, then closes itself.
 * onCreate and onNewIntent hand the incoming intent to WXManager.wxApi, which reports back through
 * onResp. A successful login response carries a code that requestLogin exchanges for a token
 * through LoginRequest; the token is stored in UserInfoManager, and LoginEvent is posted on
 * EventBus. A successful timeline share posts WXShareSuccessEvent.
 */
package com.zenrario.renrenmusic.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.WXManager
import com.zenrario.renrenmusic.common.DebugLog
import com.zenrario.renrenmusic.common.LoginEvent
import com.zenrario.renrenmusic.common.WXShareSuccessEvent
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.LoginRequest
import com.zenrario.renrenmusic.request.RequestManager
import com.zenrario.renrenmusic.request.ResultData
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    val request: LoginRequest = RequestManager.retrofit.create(LoginRequest::class.java)

    private fun requestLogin(code: String) {
        request.weixinLogin(code).enqueue(object : BaseCallback() {
            override fun onResponseFailed() {
                Toast.makeText(this@WXEntryActivity, "微信登录失败", Toast.LENGTH_LONG).show()
            }

            override fun onResponseSucceed(data: ResultData) {
                // data.data is cast before the code is checked, so it has to be a JSONObject for
                // either branch to run. A missing token is treated as a failure.
                val token = (data.data as JSONObject).optString("token")
                if (data.code == 0 && token.isNotEmpty()) {
                    // The token is stored first, so LoginEvent subscribers and updateUserInfo run
                    // only after it is in place.
                    UserInfoManager.token = token
                    EventBus.getDefault().post(LoginEvent())
                    UserInfoManager.updateUserInfo()
                    Toast.makeText(this@WXEntryActivity, "微信登录成功~", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@WXEntryActivity, "微信登录失败", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch finishes the activity before the event is passed on.
        finish()
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXManager.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Covers results that arrive while this instance already exists, because onCreate does not
        // run again in that case.
        WXManager.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        val errCode = resp?.errCode
        // A null resp also lands in this branch, but neither type check matches it, so it only
        // finishes.
        if (errCode == null || errCode != BaseResp.ErrCode.ERR_OK) {
            if (resp is SendAuth.Resp) {
                // Only auth responses whose state equals WX_REQUEST_STATE_LOGIN are acted on;
                // other states are ignored.
                when(resp.state) {
                    WXManager.WX_REQUEST_STATE_LOGIN -> Toast.makeText(this, "微信登录失败", Toast.LENGTH_LONG).show()
                }
            } else if (resp is SendMessageToWX.Resp) {
                // Only moments shares (transaction starting with type "101") get a toast; others just finish.
                if (resp.transaction.startsWith(WXManager.WX_SHARE_TYPE_TIMELINE.toString())) {
                    Toast.makeText(this, "分享失败~", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            if (resp is SendAuth.Resp) {
                // The auth code is a credential and is kept out of the log
                DebugLog.d("WXEntryActivity", "resp.state:${resp.state}, resp.url:${resp.url}")
                when(resp.state) {
                    WXManager.WX_REQUEST_STATE_LOGIN -> requestLogin(resp.code)
                }
            } else if (resp is SendMessageToWX.Resp) {
                if (resp.transaction.startsWith(WXManager.WX_SHARE_TYPE_TIMELINE.toString())) {
                    Toast.makeText(this, "分享成功~", Toast.LENGTH_LONG).show()
                    EventBus.getDefault().post(WXShareSuccessEvent())
                }
            }
        }
        // Reached on every path, so the activity closes after each response, whether or not it was
        // handled.
        finish()
    }
}
