/*
 * Holds app-wide identifiers: storage keys, fixed ids and ad placement names. Most values are
 * getters that re-read RequestManager.channelId on every access, so a placement or policy page
 * always matches the channel current at read time. Channels "006", "001" and "004" get their own
 * suffix, and any other value takes the else branch. Each placement is a base name plus a channel
 * suffix; for example, the reward video placement on channel "004" resolves to
 * reward_video_huawei.
 */
package com.zenrario.renrenmusic

import com.zenrario.renrenmusic.request.RequestManager

object Constants {

    /**
     * Only channel "001" gets its own asset page, and every other channel shares service.html; the
     * privacy page below follows the same rule.
     */
    val termsOfServiceUrl: String
        get() = when (RequestManager.channelId) {
            "001" -> "file:///android_asset/service_vivo.html"
            else -> "file:///android_asset/service.html"
        }

    val privacyPolicyUrl: String
        get() = when (RequestManager.channelId) {
            "001" -> "file:///android_asset/protocol_vivo.html"
            else -> "file:///android_asset/protocol.html"
        }

    /**
     * Getters with fixed returns read like constants but are not compile-time const, so they
     * cannot appear in annotations or other const expressions.
     */
    val adId: String
        get() = "28"

    //关闭开关
    const val MMKV_MUSIC_ENABLE = "MMKV_MUSIC_ENABLE"

    val appId: String
        get() = "12"

    // 友盟
    val youmengId: String
        get() = "YOUR_UMENG_APP_KEY"

    // 切片渠道
    const val FLAVOR_CHANNEL_RENREN = "renren"

    val wxAppId: String
        get() = "YOUR_WX_APP_ID"

    /**
     * The saved key is the string value, which differs from the constant name; changing the value
     * would make a previously stored agreement read as unset.
     */
    const val MMKV_HAS_AGREE_POLICY = "MMKV_HAS_AGREED_POLICY" // 是否已经同意过《用户协议与隐私政策》

    /**
     * 开屏广告广告位ID
     */
    val adPlacementSplash: String
        get() = when (RequestManager.channelId) {
            "006" -> "splash_toutiao" // 头条
            "001" -> "splash_oppo" // oppo
            "004" -> "splash_huawei"
            else -> "splash_vivo"
        }

    /**
     * 激励视频广告广告位ID
     */
    val adPlacementRewardVideo: String
        get() = when (RequestManager.channelId) {
            "006" -> "reward_video_toutiao" // 头条
            "001" -> "reward_video_oppo" // oppo
            "004" -> "reward_video_huawei"
            else -> "reward_video_vivo"
        }

    /**
     * 插屏广告广告位ID
     */
    val adPlacementInterstitial: String
        get() = when (RequestManager.channelId) {
            "006" -> "interstitial_toutiao" // 头条
            "001" -> "interstitial_oppo" // oppo
            "004" -> "interstitial_huawei"
            else -> "interstitial_vivo"
        }

    /**
     * Unlike the other placements, this one is a fixed name with no channel suffix, so every
     * channel requests the same placement.
     */
    const val AD_PLACEMENT_EXPRESS_ME_BOTTOM = "me_bottom_express"

    /**
     * 音乐页面底部 banner 广告广告位ID
     */
    val adPlacementMusicBottomExpress: String
        get() = when (RequestManager.channelId) {
            "006" -> "music_bottom_express_toutiao" // 头条
            "001" -> "music_bottom_express_oppo" // oppo
            "004" -> "music_bottom_express_huawei"
            else -> "music_bottom_express_vivo"
        }
    /**
     * 抽红包插屏广告广告位ID
     */
    val adPlacementRedPackageInterstitial: String
        get() = when (RequestManager.channelId) {
            "006" -> "red_package_interstitial_toutiao" // 头条
            "001" -> "red_package_interstitial_oppo" // oppo
            "004" -> "red_package_interstitial_huawei"
            else -> "red_package_interstitial_vivo"
        }
    /**
     * 抽红包看广告得红包激励视频广告广告位ID
     */
    val adPlacementRedPackageRewardVideo: String
        get() = when (RequestManager.channelId) {
            "006" -> "red_package_reward_video_toutiao" // 头条
            "001" -> "red_package_reward_video_oppo" // oppo
            "004" -> "red_package_reward_video_huawei"
            else -> "red_package_reward_video_vivo"
        }
    /**
     * 领取奖励信息流广告广告位ID
     */
    val adPlacementGetRewardExpress: String
        get() = when (RequestManager.channelId) {
            "006" -> "get_reward_express_toutiao" // 头条
            "001" -> "get_reward_express_oppo" // oppo
            "004" -> "get_reward_express_huawei"
            else -> "get_reward_express_vivo"
        }
    /**
     * 今日猜歌成功次数
     */
    const val MMKV_TODAY_GUESS_MUSIC_SUCCESS_NUM = "MMKV_TODAY_GUESS_MUSIC_SUCCESS_NUM"
}
