package com.prinotec.cnadunion

/**
 * One vendor entry of a placement in the ad configuration. Times are in seconds.
 */
data class AdInfo(
    val adVendorType: Int,
    val adId: String,
    val adRequestInterval: Int,
    val adExpireTime: Int,
    val adSortWeight: Int
) {
    val adVendorTypeName: String
        get() = getAdVenderTypeName(adVendorType)
}
