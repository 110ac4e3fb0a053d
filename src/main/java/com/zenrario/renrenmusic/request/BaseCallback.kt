package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads the body as {code, msg, data}. onResponseSucceed gets every parsed answer, whatever its
 * code; a failed call, an error status or an unreadable body reaches onResponseFailed.
 */
abstract class BaseCallback : Callback<ResponseBody> {

    abstract fun onResponseSucceed(result: ResultData)

    open fun onResponseFailed() {
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val json = try {
            JSONObject(response.body()!!.string())
        } catch (e: Exception) {
            null
        }
        if (json == null) {
            onResponseFailed()
            return
        }
        // An absent data becomes an empty object, so callers may cast it before checking code.
        val data = json.opt("data")
        onResponseSucceed(ResultData(json.optInt("code"), json.optString("msg"), if (data == null || data == JSONObject.NULL) JSONObject() else data))
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResponseFailed()
    }
}
