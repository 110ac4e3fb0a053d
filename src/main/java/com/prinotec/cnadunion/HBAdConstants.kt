package com.prinotec.cnadunion

/**
 * The vendor's name in logs and analytics categories ("ad_<name>").
 */
fun getAdVenderTypeName(adVendorType: Int): String = when (adVendorType) {
    AdVenderType.TT.typeId -> "tt"
    AdVenderType.QQ.typeId -> "qq"
    AdVenderType.ONEWAY.typeId -> "oneway"
    else -> "unknown"
}
