package com.prinotec.cnadunion

/**
 * The ad vendors. typeId is the number the ad configuration uses for the vendor.
 */
enum class AdVenderType(val typeId: Int) {
    TT(1),
    QQ(2),
    ONEWAY(3)
}
