/*
 * Shows the "me" tab: the current user's name and avatar or a login prompt, links to the terms and
 * privacy web pages, the feedback and about screens, and a music on/off switch stored in MMKV. The
 * user section is built by refreshView from UserInfoManager. It runs once in onViewCreated and
 * again for each UserInfoChangedEvent delivered through EventBus. The fragment registers with
 * EventBus in onCreateView and unregisters in onDestroyView, so events arrive only while a view
 * exists, which refreshView needs because it calls requireView. The host must be MainActivity,
 * since onAttach casts the context to it.
 */
package com.zenrario.renrenmusic.module.me

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.Constants
import com.zenrario.renrenmusic.GuessMusicApplication
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.UserInfoManager
import com.zenrario.renrenmusic.common.GeneralWebViewActivity
import com.zenrario.renrenmusic.common.SingleTopIntent
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.common.WeixinLoginAlert
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : Fragment() {

    private companion object {
        var TAG = "MeFragment"
            private set
    }

    /**
     * Set in onAttach and used as the Context for the login dialog, intents, string lookups, Glide
     * and the dp conversion.
     */
    private lateinit var activity: MainActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Pairs with the unregister in onDestroyView, tying event delivery to the view's lifetime;
        // an event after the view is gone would make requireView throw.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens WeixinLoginAlert only when logged out; when a user is logged in, the tap does
        // nothing.
        view.findViewById<RelativeLayout>(R.id.userClickView)?.setOnClickListener {
            if (!UserInfoManager.isLogin()) {
                val weixinLoginAlert = WeixinLoginAlert(activity)
                weixinLoginAlert.show()
            }
        }

        // Called before the remaining listeners are set, so the user section is filled as soon as
        // the view exists.
        refreshView()

        view.findViewById<FrameLayout>(R.id.userProtocolLayout)?.setOnClickListener {
            // Both document rows open the same web view screen and differ only in the title and
            // URL extras they pass.
            val intent = SingleTopIntent(activity, GeneralWebViewActivity::class.java).apply {
                putExtra("EXTRA_KEY_TITLE", activity.getString(R.string.terms_of_service))
                putExtra("EXTRA_KEY_URL", Constants.termsOfServiceUrl)
            }
            activity.startActivity(intent)
        }

        view.findViewById<FrameLayout>(R.id.privacyPolicyLayout)?.setOnClickListener {
            val intent = SingleTopIntent(activity, GeneralWebViewActivity::class.java).apply {
                putExtra("EXTRA_KEY_TITLE", activity.getString(R.string.privacy_policy))
                putExtra("EXTRA_KEY_URL", Constants.privacyPolicyUrl)
            }
            activity.startActivity(intent)
        }

        view.findViewById<FrameLayout>(R.id.userFeedbackLayout)?.setOnClickListener {
            activity.startActivity(SingleTopIntent(activity, FeedbackActivity::class.java))
        }

        view.findViewById<FrameLayout>(R.id.aboutUsLayout)?.setOnClickListener {
            activity.startActivity(SingleTopIntent(activity, AboutUsActivity::class.java))
        }

        // The flag defaults to true when nothing has been stored yet, so a fresh install shows the
        // switch as on.
        if (HBMMKV.getBoolean(Constants.MMKV_MUSIC_ENABLE, true)) {
            requireView().findViewById<ImageView>(R.id.voiceSwitch).setImageResource(R.drawable.ic_switch_on)
        } else {
            requireView().findViewById<ImageView>(R.id.voiceSwitch).setImageResource(R.drawable.ic_switch_off)
        }

        // The toggle reads the stored flag rather than the icon, so the stored value decides the
        // state: stored false becomes true and shows the on icon, and the reverse.
        requireView().findViewById<ImageView>(R.id.voiceSwitch).setOnClickListener {
            if (HBMMKV.getBoolean(Constants.MMKV_MUSIC_ENABLE, true)) {
                HBMMKV.putBoolean(Constants.MMKV_MUSIC_ENABLE, false)
                requireView().findViewById<ImageView>(R.id.voiceSwitch).setImageResource(R.drawable.ic_switch_off)
            } else {
                HBMMKV.putBoolean(Constants.MMKV_MUSIC_ENABLE, true)
                requireView().findViewById<ImageView>(R.id.voiceSwitch).setImageResource(R.drawable.ic_switch_on)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery is required because refreshView changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        refreshView()
    }

    /**
     * When logged in, shows the nickname, loads the avatar with rounded corners (falling back to
     * the default logo on error), and shows and binds the unregister and logout actions. When
     * logged out, shows placeholder text and the default logo and hides both actions.
     */
    private fun refreshView() {
        if (UserInfoManager.isLogin()) {
            requireView().findViewById<TextView>(R.id.userNameTextView)?.text = UserInfoManager.getUserInfo().nickName

            // Converts 29 dp to whole pixels for this display to give the avatar's corner radius.
            val cornerRadius =HBDisplayUtil.dp2Px(activity, 29f).toInt()
            val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
            Glide.with(activity)
                .load(UserInfoManager.getUserInfo().avatar)
                .apply(requestOptions)
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(requireView().findViewById<ImageView>(R.id.userLogo))

            requireView().findViewById<TextView>(R.id.unregisterTextView)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.logoutTextView)?.visibility = View.VISIBLE

            // These listeners are set again on every refresh; setOnClickListener replaces the
            // previous listener, so handlers do not pile up.
            requireView().findViewById<TextView>(R.id.unregisterTextView)?.setOnClickListener {
                activity.startActivity(SingleTopIntent(activity, UserUnregisterActivity::class.java))
            }

            requireView().findViewById<TextView>(R.id.logoutTextView)?.setOnClickListener {
                // Logout is handed to the application instance; this branch does not change any
                // views itself.
                GuessMusicApplication.getInstance().logout()
            }
        } else {
            requireView().findViewById<TextView>(R.id.userNameTextView)?.text = "点击登录"
            requireView().findViewById<ImageView>(R.id.userLogo)?.setImageResource(R.drawable.ic_user_logo)
            // GONE removes both actions from the layout, so they take up no space while logged
            // out.
            requireView().findViewById<TextView>(R.id.unregisterTextView)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.logoutTextView)?.visibility = View.GONE
        }
    }
}
