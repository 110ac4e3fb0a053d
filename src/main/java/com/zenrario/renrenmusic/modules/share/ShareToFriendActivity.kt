/*
 * Runs the invite-friends screen. requestInviteInfo fetches one JSON payload and fills the header
 * with the user's inviter data, the rules text, the invitee list, and the share content in
 * shareInfo. The share and copy-link buttons do nothing until that payload has set shareInfo. The
 * list adapter reads inviteeList straight from the activity and shows one placeholder row while it
 * is empty. A successful withdrawal or a successful invite-code submission calls requestInviteInfo
 * again, so the page always redraws from fresh server data. The invite-code dialog works in two
 * steps: the first tap checks the code, and a second tap submits it.
 */
package com.zenrario.renrenmusic.modules.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.WXManager
import com.zenrario.renrenmusic.common.view.SimpleAlert
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper
import com.zenrario.renrenmusic.request.WithdrawRequestHelper
import org.json.JSONObject

class ShareToFriendActivity : BaseActivity() {

    /**
     * Four row view types. getItemViewType picks one so that the first, last, only and middle rows
     * can each use their own layout.
     */
    companion object {

        const val VIEW_TYPE_SHARE_TO_FRIEND_NORMAL = 0x1

        const val VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_TOP = 0x2

        const val VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_BOTTOM = 0x3

        const val VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_SINGLE = 0x4
    }

    @Keep
    data class Invitor(
        val id: Int,
        val name: String,
        val avatar: String,
        val invitationCode: String,
        val friendsNum: Int,
        val totalCash: String
    )

    /**
     * One list row, parsed from the "inviteeList" array. inviteeGuessMusicNum out of
     * targetGuessMusicNum drives the row's progress bar, and cashStatus picks the button state.
     */
    @Keep
    data class Invitee(
        val invitorId: Int,
        val inviteeId: Int,
        val inviteeName: String,
        val inviteeAvatar: String,
        val cash: String,
        val inviteeGuessMusicNum: Int,
        val targetGuessMusicNum: Int,
        // 0：未达到提现条件，通知好友继续; 1:达到提现条件; 2:已经提现;
        val cashStatus: Int
    )

    /**
     * Share content from the "share" object. It feeds the WeChat share calls and the copy-link
     * button.
     */
    @Keep
    data class ShareInfo(
        val title: String,
        val description: String,
        val url: String,
        val imgUrl: String
    )

    /**
     * Backing data for the adapter. It is refilled in place with clear and addAll, so the adapter,
     * which reads this same list, sees new rows after notifyDataSetChanged.
     */
    private val inviteeList = ArrayList<Invitee>()

    /**
     * Null until the first response arrives. Until then the copy-code button puts an empty string
     * on the clipboard.
     */
    private var invitor: Invitor? = null

    /**
     * Null until a response holds a parsable "share" object. Every share and copy-link handler
     * returns early while it is null.
     */
    private var shareInfo: ShareInfo? = null

    private val adapter = ShareToFriendAdapter()

    /**
     * An inner class, so binding reads the activity's inviteeList and shareInfo and can call
     * withdraw directly.
     */
    inner class ShareToFriendAdapter : RecyclerView.Adapter<ShareToFriendAdapter.ShareToFriendNormalViewHolder>() {

        // The base holder is open so the three subclasses share these lookups. Every row layout
        // must therefore contain all six ids, or binding will fail on a null view.
        open inner class ShareToFriendNormalViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val userLogoImageView = view.findViewById<ImageView>(R.id.userLogoImageView)
            val withdrawMoneyTextView = view.findViewById<TextView>(R.id.withdrawMoneyTextView)
            val progressDescTextView = view.findViewById<TextView>(R.id.progressDescTextView)
            val userNameTextView = view.findViewById<TextView>(R.id.userNameTextView)
            val withdrawTextView = view.findViewById<TextView>(R.id.withdrawTextView)
            val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        }

        // These subclasses add no fields; they only mark which layout was inflated for the row.
        inner class ShareToFriendNormalTopViewHolder(view: View): ShareToFriendNormalViewHolder(view)

        inner class ShareToFriendNormalBottomViewHolder(view: View): ShareToFriendNormalViewHolder(view)

        inner class ShareToFriendNormalSingleViewHolder(view: View): ShareToFriendNormalViewHolder(view)

        // An empty list still yields one placeholder row. For example, 0 invitees give 1 row and 3
        // invitees give 3 rows.
        override fun getItemCount(): Int {
            if (inviteeList.isEmpty()) {
                return 1
            }
            return inviteeList.size
        }

        // With 3 invitees, position 0 is TOP, 1 is NORMAL and 2 is BOTTOM. With 0 or 1 invitee,
        // the only row is SINGLE.
        override fun getItemViewType(position: Int): Int {
            if (inviteeList.isEmpty() || inviteeList.size == 1) {
                return VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_SINGLE
            }
            return if (position == 0) {
                VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_TOP
            } else if (position == inviteeList.size - 1) {
                VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_BOTTOM
            } else {
                VIEW_TYPE_SHARE_TO_FRIEND_NORMAL
            }
        }

        // The when has no else branch, so NORMAL and any unmatched type fall through to the plain
        // middle-row layout.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareToFriendNormalViewHolder {
            when(viewType) {
                VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_TOP-> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_share_to_friend_normal_top, parent, false)
                    return ShareToFriendNormalTopViewHolder(view)
                }
                VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_BOTTOM-> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_share_to_friend_normal_bottom, parent, false)
                    return ShareToFriendNormalBottomViewHolder(view)
                }
                VIEW_TYPE_SHARE_TO_FRIEND_NORMAL_SINGLE-> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_share_to_friend_normal_single, parent, false)
                    return ShareToFriendNormalSingleViewHolder(view)
                }
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_share_to_friend_normal, parent, false)
            return ShareToFriendNormalViewHolder(view)
        }

        override fun onBindViewHolder(holder: ShareToFriendNormalViewHolder, position: Int) {
            // The placeholder row shows the default avatar, progress 0 of 10, and an invite button
            // that shares to a WeChat chat, the same as wechatLayout.
            if (inviteeList.isEmpty()) {
                Glide.with(this@ShareToFriendActivity)
                    .load(R.drawable.ic_user_logo)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(this@ShareToFriendActivity, 16.665f).toInt())))
                    .error(R.drawable.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userLogoImageView)
                holder.userNameTextView.text = "虚位以待"
                holder.withdrawMoneyTextView.text = "百元秒提现"
                // Setting progress before max is harmless here because progress is 0. Real rows
                // below set max first.
                holder.progressBar.progress = 0
                holder.progressBar.max = 10
                holder.progressDescTextView.text = "0/10"
                holder.withdrawTextView.text = "去邀请"
                // The listener is set on every bind because holders are recycled and would
                // otherwise keep the previous row's action.
                holder.withdrawTextView.setOnClickListener {
                    if (shareInfo == null) {
                        return@setOnClickListener
                    }
                    // 100: share to a WeChat friend
                    WXManager.share(this@ShareToFriendActivity, WXManager.WX_SHARE_TYPE_SESSION, shareInfo?.url ?: "", shareInfo?.title ?: "", shareInfo?.description ?: "", shareInfo?.imgUrl ?: "")
                }
                return
            }
            // Indexing by position is valid because, with a non-empty list, getItemCount equals
            // inviteeList.size.
            val invitee = inviteeList[position]
            Glide.with(this@ShareToFriendActivity)
                .load(invitee.inviteeAvatar)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(this@ShareToFriendActivity, 16.665f).toInt())))
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.userLogoImageView)
            holder.userNameTextView.text = invitee.inviteeName
            holder.withdrawMoneyTextView.text = "${invitee.cash}元秒提现"
            // Max is set before progress because ProgressBar clamps progress to max. If a recycled
            // bar has max 10 and this invitee is at 15 of 20, setting progress first would store
            // 10.
            holder.progressBar.max = invitee.targetGuessMusicNum
            holder.progressBar.progress = invitee.inviteeGuessMusicNum
            holder.progressDescTextView.text = "${invitee.inviteeGuessMusicNum}/${invitee.targetGuessMusicNum}"
            // Each branch sets the text, background, text color and listener together, because a
            // recycled holder keeps whatever the last row it showed set. Only status 1 starts a
            // real withdrawal.
            when(invitee.cashStatus) {
                2-> {
                    holder.withdrawTextView.text = "已提现"
                    holder.withdrawTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                    holder.withdrawTextView.setTextColor(resources.getColor(R.color.white))
                    holder.withdrawTextView.setOnClickListener {
                        Toast.makeText(this@ShareToFriendActivity, "已经提现过啦，继续邀请好友吧~", Toast.LENGTH_SHORT).show()
                    }
                }
                1-> {
                    holder.withdrawTextView.text = "提现"
                    holder.withdrawTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
                    holder.withdrawTextView.setTextColor(resources.getColor(R.color.text_color_333333))
                    holder.withdrawTextView.setOnClickListener {
                        // The row's own cash amount and inviteeId go to the server. The type
                        // argument is passed through unchanged.
                        withdraw(invitee.cash, 3, invitee.inviteeId)
                    }
                }
                0-> {
                    holder.withdrawTextView.text = "提现"
                    holder.withdrawTextView.setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                    holder.withdrawTextView.setTextColor(resources.getColor(R.color.white))
                    holder.withdrawTextView.setOnClickListener {
                        Toast.makeText(this@ShareToFriendActivity, "尚未达到提现条件，通知好友继续猜歌吧~", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * The single loader for all page data. onCreate calls it, and so do a successful withdrawal
     * and a successful invite-code submission. Each call rewrites the header, the rules, the list
     * and the inviter section from the new payload.
     */
    private fun requestInviteInfo() {
        UserRequestHelper.getInviteInfo(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                val json = data.data as JSONObject
                val rule1Text = json.optString("howMakeMoney")
                val rule2Text = json.optString("howInviteFriends")
                // Server text may carry the two characters backslash and n. They become real line
                // breaks, so "a\nb" written literally shows on two lines.
                findViewById<TextView>(R.id.rulesDesc1TextView).text = rule1Text.replace("\\n", "\n")
                findViewById<TextView>(R.id.rulesDesc2TextView).text = rule2Text.replace("\\n", "\n")
                val inviteeListText = json.optString("inviteeList")
                // optString returns an empty string for a missing key, so a payload without
                // "inviteeList" leaves the current rows in place instead of clearing them.
                if (inviteeListText.isNotEmpty()) {
                    inviteeList.clear()
                    inviteeList.addAll(Gson().fromJson(json.optString("inviteeList"), object : TypeToken<List<Invitee>>() {}.type))
                    adapter.notifyDataSetChanged()
                }
                // Gson returns null for empty input, so a payload without "share" leaves shareInfo
                // null and the share buttons inert.
                shareInfo = Gson().fromJson(json.optString("share"), ShareInfo::class.java)
                invitor = Gson().fromJson(json.optString("invitor"), Invitor::class.java)
                val logoCornerRaduis = HBDisplayUtil.dp2Px(this@ShareToFriendActivity, 23.5f).toInt()
                Glide.with(this@ShareToFriendActivity).load(invitor?.avatar)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(logoCornerRaduis)))
                    .error(R.drawable.ic_user_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<ImageView>(R.id.userLogoImageView))
                findViewById<TextView>(R.id.userNameTextView).text = invitor?.name
                findViewById<TextView>(R.id.inviteCodeTextView).text = invitor?.invitationCode
                findViewById<TextView>(R.id.inviteFriendNumTextView).text = "${invitor?.friendsNum}位"
                findViewById<TextView>(R.id.withdrawNumTextView).text = "${invitor?.totalCash}元"

                // "myInvitor" describes who invited this user. An empty name shows the invite-code
                // entry; a non-empty name hides the entry and shows the inviter's name and avatar.
                val myInvitor = json.optJSONObject("myInvitor")
                val invitorName = myInvitor?.optString("invitorName", "") ?: ""
                val invitorAvatar = myInvitor?.optString("invitorAvatar", "") ?: ""
                if (invitorName.isEmpty()) {
                    findViewById<TextView>(R.id.inputInviteCodeTextView).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.invitorLogoImageView).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.invitorNameTextView).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.inputInviteCodeTextView).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.invitorLogoImageView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.invitorNameTextView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.invitorNameTextView).text = "邀请人：$invitorName"
                    val logoCornerRadius = HBDisplayUtil.dp2Px(this@ShareToFriendActivity, 17F).toInt()
                    Glide.with(this@ShareToFriendActivity).load(invitorAvatar)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(logoCornerRadius)))
                        .error(R.drawable.ic_user_logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(findViewById<ImageView>(R.id.invitorLogoImageView))
                }

            }
        })
    }

    /**
     * Wraps SimpleAlert. cancelText and confirmListener default to null and are passed on as
     * given.
     */
    private fun showAlert(
        desc: String,
        confirmText: String,
        cancelText: String? = null,
        confirmListener: (() -> Unit)? = null) {
        val dialog = SimpleAlert(this, desc, confirmText, cancelText)
        dialog.setConfirmListener(confirmListener)
        dialog.show()
    }

    /**
     * Asks the server to pay out one invitee's reward. On success it shows the server message,
     * then reloads the page so the row's button reflects the new cashStatus.
     */
    fun withdraw(cash: String, type: Int, inviteeId: Int) {
        WithdrawRequestHelper.withdraw(cash, type, inviteeId, object : BaseCallback() {
            override fun onResponseFailed() {
                Toast.makeText(this@ShareToFriendActivity, "网络请求出错了", Toast.LENGTH_LONG).show()
            }

            override fun onResponseSucceed(data: ResultData) {
                // The alert is only shown, not awaited, so the reload below starts while the alert
                // is still on screen.
                showAlert(data.msg, "继续")
                requestInviteInfo()
            }
        })
    }

    /**
     * A two-step invite-code dialog. While checked is false, commit verifies the code and previews
     * the inviter. After that, commit submits the same code. Each tap on the page entry builds a
     * new instance, so checked always starts false.
     */
    inner class InputInviteCodeAlert(context: Context): HBAlertDialog(context) {

        /**
         * Becomes true only after the server accepts the code with result code 0. It never resets
         * within one dialog instance.
         */
        private var checked = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.alert_input_invite_code)
            // Clearing these window flags lets the dialog take input focus and the keyboard. The
            // soft-input mode then asks for the keyboard to open when the window is shown.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            findViewById<EditText>(R.id.inputInviteCodeEditText).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // The empty field uses the smaller size and typed text uses the larger one, so the
                // size switches on the first character and back when the field is cleared.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s?.length == 0) {
                        findViewById<EditText>(R.id.inputInviteCodeEditText).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.66F)
                    } else {
                        findViewById<EditText>(R.id.inputInviteCodeEditText).setTextSize(TypedValue.COMPLEX_UNIT_SP, 33.33F)
                    }
                }

            })

            findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
                dismiss()
            }

            findViewById<TextView>(R.id.commitTextView).setOnClickListener {
                val inviteCode = findViewById<EditText>(R.id.inputInviteCodeEditText).editableText.toString()
                // An empty field does nothing in either step.
                if (inviteCode.isEmpty()) {
                    return@setOnClickListener
                }
                // By this point the EditText is hidden and can no longer be edited, so the
                // submitted code is the one that was checked.
                if (checked) {
                    // 确定输入
                    UserRequestHelper.inputInviteCode(inviteCode, object : BaseCallback() {
                        override fun onResponseSucceed(data: ResultData) {
                            Toast.makeText(this@ShareToFriendActivity, data.msg, Toast.LENGTH_SHORT).show()
                            // The dialog closes before the reload. The refreshed page then hides
                            // the input entry because myInvitor now has a name.
                            dismiss()
                            // The page then shows the new inviter in place of the input entry.
                            requestInviteInfo()
                        }
                    })
                } else {
                    // 校验邀请码
                    UserRequestHelper.checkInviteCode(inviteCode, object : BaseCallback() {
                        override fun onResponseSucceed(data: ResultData) {
                            // A non-zero code shows the server message and leaves checked false,
                            // so the user can edit the code and try again.
                            if (data.code != 0) {
                                Toast.makeText(this@ShareToFriendActivity, data.msg, Toast.LENGTH_SHORT).show()
                                return
                            }
                            val json = data.data as JSONObject
                            checked = true
                            val invitorName = json.optString("name")
                            val invitorAvatar = json.optString("avatar")
                            // Hides the field and its divider and shows the inviter preview in the
                            // same space.
                            findViewById<EditText>(R.id.inputInviteCodeEditText).visibility = View.INVISIBLE
                            findViewById<View>(R.id.alertLineView).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.inviteLogoImageView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.inviteNameTextView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.inviteNameTextView).text = invitorName
                            val cornerRadius = HBDisplayUtil.dp2Px(this@ShareToFriendActivity, 30F).toInt()
                            Glide.with(this@ShareToFriendActivity).load(invitorAvatar)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(cornerRadius)))
                                     .error(R.drawable.ic_user_logo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.inviteLogoImageView))
                            // The relabelled button marks the second step; the next tap goes
                            // through the checked branch.
                            findViewById<TextView>(R.id.commitTextView).text = "确认"
                        }
                    })
                }
            }
        }
    }

    /**
     * Wires every button first, then attaches the adapter, then starts the load. Until the
     * response arrives, the list shows its single placeholder row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_to_friend)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.inputInviteCodeTextView).setOnClickListener {
            // A fresh dialog is built on each tap, so any earlier check does not carry over.
            showDialog(InputInviteCodeAlert(this))
        }
        findViewById<TextView>(R.id.copyInviteCodeTextView).setOnClickListener {
            val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the user's own invitation code, or an empty string before the invitor data
            // has loaded.
            val clip = ClipData.newPlainText("InviteCode", invitor?.invitationCode ?: "")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "邀请码复制成功，快去邀请好友吧~", Toast.LENGTH_SHORT).show()
        }
        findViewById<LinearLayout>(R.id.wechatLayout).setOnClickListener {
            if (shareInfo == null) {
                return@setOnClickListener
            }
            // 100: share to a WeChat friend
            WXManager.share(this, WXManager.WX_SHARE_TYPE_SESSION, shareInfo?.url ?: "", shareInfo?.title ?: "", shareInfo?.description ?: "", shareInfo?.imgUrl ?: "")
        }
        findViewById<LinearLayout>(R.id.wechatGroupLayout).setOnClickListener {
            if (shareInfo == null) {
                return@setOnClickListener
            }
            // 101: share to WeChat moments
            WXManager.share(this, WXManager.WX_SHARE_TYPE_TIMELINE, shareInfo?.url ?: "", shareInfo?.title ?: "", shareInfo?.description ?: "", shareInfo?.imgUrl ?: "")
        }
        // Copies only the share URL, and only after shareInfo has loaded.
        findViewById<LinearLayout>(R.id.linkLayout).setOnClickListener {
            if (shareInfo == null) {
                return@setOnClickListener
            }
            val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ShareUrl", shareInfo?.url ?: "")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "下载链接复制成功，快去邀请好友吧~", Toast.LENGTH_SHORT).show()
        }
        findViewById<RecyclerView>(R.id.inviteFriendRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.inviteFriendRecyclerView).adapter = this.adapter
        // Runs last, so the callback finds the adapter attached and every header view in place.
        requestInviteInfo()
    }
}
