package com.zenrario.renrenmusic

import android.content.Intent
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnframework.HBApplication

class GuessMusicApplication : HBApplication() {

    companion object {
        @get:JvmName("instance")
        lateinit var instance: GuessMusicApplication

        fun getInstance() = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The ad configuration decides which placements are on; until it arrives every placement
        // is off and each flow takes its no-ad branch.
        HBAdConfigManager.downloadConfig(this)
        // Totals, exchange rate and texts of the visitor or the logged-in user.
        UserInfoManager.updateUserInfo()
    }

    /**
     * Forgets the login, loads the visitor's info and brings the main screen back to the front,
     * where onNewIntent reloads the music.
     */
    fun logout() {
        UserInfoManager.token = ""
        UserInfoManager.userInfo = UserInfo()
        UserInfoManager.updateUserInfo()
        startActivity(Intent(this, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
