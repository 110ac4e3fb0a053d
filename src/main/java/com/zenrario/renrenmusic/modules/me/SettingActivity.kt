/*
 * Settings screen that shows the user header and opens the agreement, privacy, unregister,
 * feedback and about pages as single-top activities. It also holds a music on/off switch whose
 * state is stored in HBMMKV under Constants.MMKV_MUSIC_ENABLE, and a logout action delegated to
 * the application. A long-press counter on a hidden view gates entry to ConfigActivity. onCreate
 * wires every listener, draws the switch from the stored flag, then fills the header through
 * refreshView.
 */
package com.zenrario.renrenmusic.modules.me

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.GuessMusicApplication
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.GeneralWebViewActivity
import com.zenrario.renrenmusic.common.SingleTopIntent

class SettingActivity : BaseActivity() {

    /**
     * Lives only in this activity instance, so a recreated screen starts again from 0. It is never
     * reset after reaching 3.
     */
    var triggerCount = 0

    /**
     * Runs once from onCreate, so the avatar, nickname and invitation code show
     * UserInfoManager.userInfo as it was at creation.
     */
    private fun refreshView() {
        // The 13dp corner radius is converted to pixels for the current density; at density 3 that
        // is 39px.
        var roundRequestOptions = RequestOptions
                .bitmapTransform(
                        RoundedCorners(HBDisplayUtil.dp2Px(HBApplication.context, 13f).toInt()
                        )
                )
        // If the avatar fails to load, ic_user_logo is shown instead. DiskCacheStrategy.ALL lets
        // Glide keep both the source and the rounded result on disk.
        Glide.with(this@SettingActivity)
                .load(UserInfoManager.userInfo.avatar)
                .apply(roundRequestOptions)
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ImageView>(R.id.userLogoImageView))
        findViewById<TextView>(R.id.userNameTextView).run {
            text = UserInfoManager.userInfo.nickName
        }
        findViewById<TextView>(R.id.userIdTextView).run {
            text = UserInfoManager.userInfo.invitationCode
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.userAgreementLayout).setOnClickListener {
            // The two document entries differ only in title and in which bundled asset HTML file
            // the web view loads.
            startActivity(SingleTopIntent(this@SettingActivity, GeneralWebViewActivity::class.java).apply {
                putExtra("EXTRA_KEY_TITLE", this@SettingActivity.getString(R.string.terms_of_service))
                putExtra("EXTRA_KEY_URL", "file:///android_asset/service.html")
            })
        }
        findViewById<FrameLayout>(R.id.privacyLayout).setOnClickListener {
            startActivity(SingleTopIntent(this@SettingActivity, GeneralWebViewActivity::class.java).apply {
                putExtra("EXTRA_KEY_TITLE", this@SettingActivity.getString(R.string.privacy_policy))
                putExtra("EXTRA_KEY_URL", "file:///android_asset/protocol.html")
            })
        }
        findViewById<AppCompatTextView>(R.id.menu).setOnClickListener {
            startActivity(SingleTopIntent(this@SettingActivity, UserUnregisterActivity::class.java))
        }
        findViewById<FrameLayout>(R.id.feedbackLayout).setOnClickListener {
            startActivity(SingleTopIntent(this@SettingActivity, FeedbackActivity::class.java))
        }
        findViewById<FrameLayout>(R.id.aboutUsLayout).setOnClickListener {
            startActivity(SingleTopIntent(this@SettingActivity, AboutUsActivity::class.java))
        }
        findViewById<TextView>(R.id.logoutTextView).setOnClickListener {
            GuessMusicApplication.instance.logout()
        }
        // When the key has never been written, the default true makes music count as enabled, so a
        // fresh install shows the switch on.
        if (HBMMKV.getBoolean(Constants.MMKV_MUSIC_ENABLE, true)) {
            findViewById<ImageView>(R.id.musicSwitchImageView).setImageResource(R.drawable.ic_switch_on)
        } else {
            findViewById<ImageView>(R.id.musicSwitchImageView).setImageResource(R.drawable.ic_switch_off)
        }
        findViewById<ImageView>(R.id.musicSwitchImageView).setOnClickListener {
            // Each tap reads the stored flag again rather than the icon, then flips the icon and
            // the stored value together so the two stay in step.
            if (HBMMKV.getBoolean(Constants.MMKV_MUSIC_ENABLE, true)) {
                findViewById<ImageView>(R.id.musicSwitchImageView).setImageResource(R.drawable.ic_switch_off)
                HBMMKV.putBoolean(Constants.MMKV_MUSIC_ENABLE, false)
            } else {
                findViewById<ImageView>(R.id.musicSwitchImageView).setImageResource(R.drawable.ic_switch_on)
                HBMMKV.putBoolean(Constants.MMKV_MUSIC_ENABLE, true)
            }
        }
        refreshView()
        // Hidden entry: the config screen opens once the trigger has been long-pressed three times before
        findViewById<View>(R.id.adConfigTrigger).setOnLongClickListener {
            // Trace: the first three long-presses raise the count to 1, 2 and 3 and return false,
            // so the long-click is not consumed. The fourth press and every later one skip this
            // branch.
            if (triggerCount < 3) {
                triggerCount++
                return@setOnLongClickListener false
            }
            startActivity(SingleTopIntent(this@SettingActivity, ConfigActivity::class.java))
            return@setOnLongClickListener true
        }
    }
}
