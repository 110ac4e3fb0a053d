/*
 * Keeps the login token and the current UserInfo for the whole process. The token is cached in
 * memory, read from HBMMKV storage on first use and written to both on set. updateUserInfo fetches
 * the profile and replaces userInfo, whose setter posts UserInfoChangedEvent.
 */
package com.zenrario.renrenmusic

import com.google.gson.Gson
import com.prinotec.cnframework.mmkv.HBMMKV
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper

import org.greenrobot.eventbus.EventBus

object UserInfoManager {
    const val TAG = "UserInfoManager"
    const val MMKV_USER_LOGIN_TOKEN = "MMKV_USER_LOGIN_TOKEN"

    var token = ""
        get() {
            // An empty field means "not loaded yet", so while storage also holds nothing, every
            // read queries storage again.
            if (field.isEmpty()) {
                field = HBMMKV.getString(MMKV_USER_LOGIN_TOKEN, "")
            }
            return field
        }
        set (value) {
            field = value
            HBMMKV.putString(MMKV_USER_LOGIN_TOKEN, value)
        }

    /**
     * A token "abc" gives "Bearer abc"; with no token it is "Bearer " with nothing after it.
     */
    val authorization: String get() = "Bearer $token"

    var userInfo = UserInfo()
        set (value) {
            field = value

            EventBus.getDefault().post(UserInfoChangedEvent())
        }

    /**
     * Renamed in the JVM so it does not clash with the getUserInfo getter Kotlin generates for the
     * property.
     */
    @JvmName("userInfo") fun getUserInfo() = userInfo

    fun isLogin(): Boolean {
        return token.isNotEmpty()
    }

    fun updateUserInfo() {
        UserRequestHelper.getUserInfo(object : BaseCallback() {
            override fun onResponseSucceed(result: ResultData) {
                // Replaces the whole object, so only UserInfoChangedEvent fires, not the coin or
                // cash events of UserInfo.
                userInfo = Gson().fromJson(result.data.toString(), UserInfo::class.java)
            }
        })
    }
}
