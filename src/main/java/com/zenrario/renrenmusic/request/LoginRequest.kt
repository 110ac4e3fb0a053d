package com.zenrario.renrenmusic.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginRequest {

    /**
     * code is the authorisation code WeChat hands back; the answer's data.token is the login.
     */
    @POST("/api/guessmusic/weixinLogin")
    @FormUrlEncoded
    fun weixinLogin(@Field("code") code: String): Call<ResponseBody>
}
