package com.zenrario.renrenmusic.request

import e.k0

import h.d_2
import h.i0.e_2
import h.i0.l

/**
 * No endpoint here takes a parameter, and each returns a raw k0 body.
 */
interface ShareBonusRequest {

    @e_2("/api/guessmusic/divideRules")
    fun getShareBonusIntroduce(): d_2<k0>


    @e_2("/api/guessmusic/divideList")
    fun getShareBonusInfo(): d_2<k0>


    @l("/api/guessmusic/increaseDivideProgressByWatchVideo")
    fun increaseDivideProgressByWatchVideo(): d_2<k0>
}
