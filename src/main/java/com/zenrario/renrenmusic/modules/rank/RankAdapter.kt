/*
 * Feeds a RecyclerView with a leaderboard built from rankInfoList and the current user's
 * userRankInfo. Adapter positions map onto fixed rows: position 0 shows the first three list
 * entries together, position 1 is the user's own rank card, position 2 is an ad slot, and each
 * position from 3 on shows rankInfoList[position] as rank position+1. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on
 * the holder class, so the top and bottom row holders reuse the plain row binding through
 * inheritance. rankType decides whether the user card is shown, and loadExpressAd keeps the one ad
 * it displays in expressAd so the next load can release it.
 */
package com.zenrario.renrenmusic.modules.rank

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R

/**
 * 排行榜页面的adapter
 */
class RankAdapter(val activity: MainActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read during binding: with RANK_TYPE_WITHDRAW the user card is collapsed, and any other value
     * shows it.
     */
    var rankType: Int = RANK_TYPE_TODAY_GUESSMUSIC
    /**
     * The current user's own ranking; while null the user card is left unbound and no plain row
     * gets the highlighted background.
     */
    var userRankInfo: UserRankInfo ?= null
    /**
     * Source for both the header and the plain rows: indexes 0 to 2 feed the header, and index n
     * (n ≥ 3) feeds the row at adapter position n, so adapter position and list index coincide.
     */
    val rankInfoList = mutableListOf<RankInfo>()
    /**
     * The ad currently shown by loadExpressAd, kept so it can be released when a newer ad replaces
     * it.
     */
    private var expressAd: HBExpressAd? = null

    companion object {
        const val TAG = "RankAdapter"

        //今日猜歌排名
        const val RANK_TYPE_TODAY_GUESSMUSIC = 0
        //提现排名
        const val RANK_TYPE_WITHDRAW = 1

        //页面交互样式
        const val VIEW_TYPE_RANK_HEADER = 0             //头部
        const val VIEW_TYPE_RANK_MY_ACHIEVEMENT = 1     //我的成就
        const val VIEW_TYPE_RANK_AD = 5                 //广告位
        const val VIEW_TYPE_RANK_NORMAL = 2             //普通状态
        /**
         * Top and bottom rows get their own layouts, but their holders derive from
         * RankNormalViewHolder, so they bind exactly like VIEW_TYPE_RANK_NORMAL rows.
         */
        const val VIEW_TYPE_RANK_NORMAL_TOP = 3         //普通状态，顶部
        const val VIEW_TYPE_RANK_NORMAL_BOTTOM = 4      //普通状态，底部
    }

    /**
     * 加载表达式广告
     */
    private fun loadExpressAd(container: FrameLayout , adPlacement: String){
        // Ad width in dp: the screen width in px minus 24.66 dp of margin on each side, converted
        // back to dp. For example, a 1080 px screen at density 3 gives (1080 − 2 × 73.98) / 3 ≈
        // 310.7 dp.
        val adWidth = HBDisplayUtil.px2Dp(
            activity,
            HBDisplayUtil.screenWidth(
                activity
            ) - HBDisplayUtil.dp2Px(activity, 24.66f) * 2
        )
        // A "load" event is logged before each request, so load counts can be set against the
        // view, click and failure events logged by the callbacks below.
        HBAnalytics.logEvent(
            activity,
            "ad",
            adPlacement,
            "load"
        )

        HBExpressAdManager.loadAd(
            activity,
            adPlacement,
            object : HBAdLoadListener<HBExpressAd> {
                // On success the container is emptied and any earlier ad released before the new
                // one is stored and shown, so the container never holds two ad views and only the
                // newest ad stays referenced.
                override fun onSucceed(
                    ad: HBExpressAd
                ) {
                    //清除上一次的广告view
                    container.removeAllViews()
                    if (expressAd != null) {
                        expressAd!!.release()
                    }
                    expressAd = ad
                    if (expressAd != null) {
                        expressAd!!.show(
                            container,
                            object : HBExpressAdListener {
                                // Each show callback logs twice: once under a category built from
                                // the ad's vendor type name, and once under the generic "ad"
                                // category.
                                override fun onAdClicked() {
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad_" + ad.adInfo.adVendorTypeName,
                                        adPlacement,
                                        "clicked"
                                    )
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad",
                                        adPlacement,
                                        "clicked"
                                    )
                                }

                                override fun onAdViewed(
                                ) {
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad_" + ad.adInfo.adVendorTypeName,
                                        adPlacement,
                                        "viewed"
                                    )
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad",
                                        adPlacement,
                                        "viewed"
                                    )
                                }

                                // A failure while showing is logged as "failed", distinct from the
                                // "ad_failed" that onFailed logs when loading itself fails.
                                override fun onAdFailed(
                                    errorMsg: String
                                ) {
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad_" + ad.adInfo.adVendorTypeName,
                                        adPlacement,
                                        "failed"
                                    )
                                    HBAnalytics.logEvent(
                                        activity,
                                        "ad",
                                        adPlacement,
                                        "failed"
                                    )
                                }
                            }, activity
                        )
                    }
                }

                // Loading failed, so no ad object exists to name a vendor; only the generic "ad"
                // category is logged.
                override fun onFailed(
                    errorMsg: String
                ) {
                    HBAnalytics.logEvent(
                        activity,
                        "ad",
                        adPlacement,
                        "ad_failed"
                    )
                }
            },
             HBAdParams(adWidth,0f)
        )
    }

    /**
     * Returns 0 until the list has at least six entries, so a shorter list shows nothing at all,
     * not even the user card. From six entries on there is one adapter position per entry. With
     * exactly six, the rows are the header, the user card, the ad slot, then positions 3, 4 and 5.
     */
    override fun getItemCount(): Int {
        if(rankInfoList.size<6){
            return 0
        }
        return rankInfoList.size
    }

    /**
     * Earlier branches win, so position 3 is always the top row. Because getItemCount guarantees
     * at least six positions, the last position is at least 5 and never collides with the fixed
     * ones. For example, size 8 yields types 0, 1, 5, 3, 2, 2, 2, 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when{
            position == 0->VIEW_TYPE_RANK_HEADER
            position == 1-> VIEW_TYPE_RANK_MY_ACHIEVEMENT
            position == 2->VIEW_TYPE_RANK_AD
            position == 3->VIEW_TYPE_RANK_NORMAL_TOP
            position == rankInfoList.size -1->VIEW_TYPE_RANK_NORMAL_BOTTOM
            else->VIEW_TYPE_RANK_NORMAL
        }
    }

    /**
     * Dispatches on the holder class rather than the view type. Because RankNormalTopViewHolder
     * and RankNormalBottomViewHolder extend RankNormalViewHolder, the last branch binds all three
     * row kinds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is RankHeaderViewHolder){
            // The header shows entries 0–2 as first, second and third place. These entries never
            // reappear as plain rows, since positions 1 and 2 are taken by the user card and the
            // ad slot.
            val no1 = rankInfoList[0]
            //第二名
            val no2 = rankInfoList[1]
            //第三名
            val no3 = rankInfoList[2]

            // Avatars get a 35 dp corner radius through a bitmap transform. DiskCacheStrategy.ALL
            // lets Glide keep both the source and the transformed image on disk.
            val options = RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(activity,35f).toInt()))
            holder.itemView.apply {
                Glide.with(activity).load(no1.avatar).apply(options).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.no1LogoImageView))
                Glide.with(activity).load(no2.avatar).apply(options).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.no2LogoImageView))
                Glide.with(activity).load(no3.avatar).apply(options).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.no3LogoImageView))

                findViewById<TextView>(R.id.no1NicknameTextView).text = no1.nickname
                findViewById<TextView>(R.id.no2NicknameTextView).text = no2.nickname
                findViewById<TextView>(R.id.no3NicknameTextView).text = no3.nickname

                findViewById<TextView>(R.id.no1GuessMusicNumTextView).text = "猜对歌曲："+ no1.todayGuessMusicNum
                findViewById<TextView>(R.id.no2GuessMusicNumTextView).text = "猜对歌曲："+ no2.todayGuessMusicNum
                findViewById<TextView>(R.id.no3GuessMusicNumTextView).text = "猜对歌曲："+ no3.todayGuessMusicNum

                findViewById<TextView>(R.id.no1RewardTextView).text = "获得奖励：¥"+ no1.bonus
                findViewById<TextView>(R.id.no2RewardTextView).text = "获得奖励：¥"+ no2.bonus
                findViewById<TextView>(R.id.no3RewardTextView).text = "获得奖励：¥"+ no3.bonus
            }
        }else if(holder is RankMyAchievementViewHolder){
            // For the withdraw ranking the user card is collapsed, not merely hidden, and the
            // early return skips all data binding.
            if(rankType == RANK_TYPE_WITHDRAW){
                holder.setVisibility(false)
                return
            }else{
                holder.setVisibility(true)
            }
            // Without user data the card stays visible but keeps whatever an earlier bind put into
            // it.
            val rankInfo = userRankInfo ?: return
            holder.apply {
                rankNumTextView.text = rankInfo.todayGuessMusicRank.toString()
                val options = RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(activity,16.66f).toInt()))
                Glide.with(activity).load(rankInfo.avatar).apply(options).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(userLogoImageView)
            }

            holder.itemView.apply {
                //上期排名情况
                if((rankInfo.yesterdayRank ?: 10000) >= 10000){
                    findViewById<TextView>(R.id.lastDayRankDetailTextView).text= "未上榜，未获得现金奖励"
                }else{
                    // Highlights the rank digits and the bonus text. The rank starts at index 1,
                    // right after 第, and spans its digit count; the bonus span starts where the
                    // prefix ends. For example, rank 12 with bonus "5" gives "第12名，获得5元": the
                    // first span 1–3 covers "12" and the second span 7–8 covers "5".
                    val spannableString = SpannableString("第${rankInfo.yesterdayRank}名，获得${rankInfo.yesterdayBonus}元")
                    //名次和金额高亮显示
                    spannableString.apply {
                        val span = ForegroundColorSpan(
                            Color.parseColor("#FFFFE49D"))
                        setSpan(
                            span,
                            1,
                            rankInfo.yesterdayRank.toString().length + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        val span2 = ForegroundColorSpan(
                            Color.parseColor("#FFFFE49D"))
                        setSpan(
                            span2,
                            "第${rankInfo.yesterdayRank}名，获得".length,
                            "第${rankInfo.yesterdayRank}名，获得".length +
                                    (rankInfo.yesterdayBonus?.length ?: 0),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    findViewById<TextView>(R.id.lastDayRankDetailTextView).apply {
                        text = spannableString
                    }
                }

                //本期排名情况
                if((rankInfo.todayGuessMusicRank ?: 10000) >= 10000){
                    findViewById<TextView>(R.id.rankDistanceDescTextView).text= "未上榜，继续努力吧~"
                }else{
                    // Same highlighting for today's rank, with the longer prefix deciding where
                    // the bonus span starts. For example, rank 3 with bonus "8" gives
                    // "第3名，明日可领取8元~", with spans 1–2 and 9–10.
                    val spannableString = SpannableString("第${rankInfo.todayGuessMusicRank}名，明日可领取${rankInfo.todayBonus}元~")
                    spannableString.apply {
                        val span = ForegroundColorSpan(
                            Color.parseColor("#FFFFE49D"))
                        setSpan(
                            span,
                            1,
                            rankInfo.todayGuessMusicRank.toString().length + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        val span2 = ForegroundColorSpan(
                            Color.parseColor("#FFFFE49D"))
                        setSpan(
                            span2,
                            "第${rankInfo.todayGuessMusicRank}名，明日可领取".length,
                            "第${rankInfo.todayGuessMusicRank}名，明日可领取".length +
                                    (rankInfo.todayBonus?.length ?: 0),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    findViewById<TextView>(R.id.rankDistanceDescTextView).apply {
                        text = spannableString
                    }
                }
                // Sets the claim button from yesterdayBonusStatus: 0 claimable, 1 claimed, 2
                // hidden, 3 applied. Each handled case replaces the click listener, so a recycled
                // view that was once claimable does not keep a live claim action.
                when(rankInfo.yesterdayBonusStatus){
                    0->{
                        //可以领取
                        findViewById<TextView>(R.id.withdrawTextView).apply{
                            visibility = View.VISIBLE
                            text = "领取"
                            setBackgroundResource(R.drawable.shape_arc_rect_stroke_orange_6dp)
                            setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Reads userRankInfo when clicked rather than the rankInfo
                                    // captured at bind time, and passes 2 as the second argument
                                    // to MainActivity.withdraw.
                                    activity.withdraw(userRankInfo?.yesterdayBonus ?: "",2)
                                }
                            })
                        }
                    }
                    1->{
                        //已领取
                        findViewById<TextView>(R.id.withdrawTextView).apply{
                            visibility = View.VISIBLE
                            text = "已领取"
                            setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                            setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                }
                            })
                        }

                    }
                    2->{
                        //不显示领取按钮
                        findViewById<TextView>(R.id.withdrawTextView).apply{
                            // INVISIBLE rather than GONE keeps the button's space, so the
                            // surrounding text does not shift.
                            visibility = View.INVISIBLE
                            setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                }
                            })
                        }
                    }
                    3->{
                        //已申请
                        findViewById<TextView>(R.id.withdrawTextView).apply{
                            visibility = View.VISIBLE
                            text = "已申请"
                            setBackgroundResource(R.drawable.shape_arc_rect_stroke_light_blue_6dp)
                            setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                }
                            })
                        }
                    }
                }
            }
        }else if(holder is RankAdViewHolder){
            // Both branches collapse the row, so the ad slot takes no space in either ranking, and
            // no ad is requested from here.
            if(rankType == RANK_TYPE_WITHDRAW){
                holder.setVisibility(false)
            }else{
                holder.setVisibility(false)
            }
        }else if(holder is RankNormalViewHolder){
            // Adapter position equals the list index and the shown rank is position+1; for
            // example, position 3 shows rankInfoList[3] as rank 4.
            val rankInfo = rankInfoList[position]
            holder.apply {
                rankNumTextView.text = (position+1).toString()
                val options = RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(activity,16.66f).toInt()))
                Glide.with(activity).load(rankInfo.avatar).apply(options).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(userLogoImageView)
            }
            holder.itemView.apply {
                findViewById<TextView>(R.id.userNameTextView).text = rankInfo.nickname
                findViewById<TextView>(R.id.guessMusicNumTextView).text = "猜对歌曲："+ rankInfo.todayGuessMusicNum
                findViewById<TextView>(R.id.rewardTextView).text = "¥"+ rankInfo.bonus

                //用户排名高亮显示
                if(userRankInfo != null && position+1 == userRankInfo!!.todayGuessMusicRank){
                    findViewById<View>(R.id.backgroundView).apply{
                        setBackgroundResource(R.drawable.shape_arc_rect_stroke_gradient_yellow_12dp)
                    }
                }else{
                    findViewById<View>(R.id.backgroundView).apply{
                        setBackgroundResource(R.drawable.shape_arc_rect_stroke_gradient_white_12dp)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type not matched above, including VIEW_TYPE_RANK_NORMAL, gets the plain row
        // layout.
        return when(viewType){
            VIEW_TYPE_RANK_HEADER->
                RankHeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_header,parent,false)
                )
            VIEW_TYPE_RANK_MY_ACHIEVEMENT->
                RankMyAchievementViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_my_achievement,parent,false)
                )
            VIEW_TYPE_RANK_AD->
                RankAdViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_ad,parent,false)
                )
            VIEW_TYPE_RANK_NORMAL_TOP->
                RankNormalTopViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_normal_top,parent,false)
                )
            VIEW_TYPE_RANK_NORMAL_BOTTOM->
                RankNormalBottomViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_normal_bottom,parent,false)
                )
            else->
                RankNormalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_rank_normal,parent,false)
                )
        }
    }



    /**
     * Holds no view references; the header's views are looked up by id on every bind.
     */
    inner class RankHeaderViewHolder(itemView :View):RecyclerView.ViewHolder(itemView){

    }

    /**
     * Open so the top and bottom row holders can share its view lookups and its binding branch.
     */
    open inner class RankNormalViewHolder(itemView :View):RecyclerView.ViewHolder(itemView){
        val rankNumTextView: TextView = itemView.findViewById(R.id.rankNumTextView)
        val userLogoImageView: ImageView = itemView.findViewById(R.id.userLogoImageView)
    }

    inner class RankNormalTopViewHolder(itemView :View):RankNormalViewHolder(itemView){

    }

    inner class RankNormalBottomViewHolder(itemView :View):RankNormalViewHolder(itemView){

    }


    inner class RankMyAchievementViewHolder(itemView :View):RecyclerView.ViewHolder(itemView){
        val rankNumTextView: TextView = itemView.findViewById(R.id.rankNumTextView)
        val userLogoImageView: ImageView = itemView.findViewById(R.id.userLogoImageView)


        /**
         * Shows or collapses the card by rewriting its RecyclerView layout params. Zeroing the
         * margin, height and width alongside GONE leaves no space for the row. Reassigning
         * layoutParams makes the view request a new layout. Showing it restores a 13.33 dp top
         * margin, a 74.66 dp height and full width.
         */
        fun setVisibility(visible:Boolean){
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            if(visible){
                lp.apply {
                    topMargin = HBDisplayUtil.dp2Px(activity,13.33f).toInt()
                    height = HBDisplayUtil.dp2Px(activity,74.66f).toInt()
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                itemView.visibility = View.VISIBLE
            }else{
                itemView.visibility = View.GONE
                lp.apply {
                    topMargin = 0
                    height = 0
                    width = 0
                }
            }
            itemView.layoutParams = lp
        }
    }

    inner class RankAdViewHolder(itemView :View):RecyclerView.ViewHolder(itemView){
        val adContainer: FrameLayout = itemView.findViewById(R.id.adContainer)


        /**
         * Same collapse logic as the user card, but when visible the height is WRAP_CONTENT, so
         * the row sizes to whatever content adContainer holds.
         */
        fun setVisibility(visible:Boolean){
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            if(visible){
                lp.apply {
                    topMargin = HBDisplayUtil.dp2Px(activity,13.33f).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                itemView.visibility = View.VISIBLE
            }else{
                itemView.visibility = View.GONE
                lp.apply {
                    topMargin = 0
                    height = 0
                    width = 0
                }
            }
            itemView.layoutParams = lp
        }
    }

}
