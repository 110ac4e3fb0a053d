package com.prinotec.cnadunion

/**
 * The ad types. typeId is the number the ad configuration and the game server use for the type.
 */
enum class AdPlacementType(val typeId: Int, val typeName: String) {
    SPLASH(1, "splash"),
    BANNER(2, "banner"),
    INTERSTITIAL(3, "interstitial"),
    REWARD_VIDEO(4, "reward_video"),
    EXPRESS(5, "express"),
    VIDEO(6, "video")
}
