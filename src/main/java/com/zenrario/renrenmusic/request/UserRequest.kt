package com.zenrario.renrenmusic.request

import e.k0

import h.d_2
import h.i0.b
import h.i0.e_2
import h.i0.l
import h.i0.q

/**
 * getUserInfo and getVisitorUserInfo form a ByAuth/visitor pair, but nothing here picks between
 * them.
 */
interface UserRequest {

    @e_2("/api/guessmusic/userInfoByAuth")
    fun getUserInfo(): d_2<k0>

    @e_2("/api/guessmusic/userInfo")
    fun getVisitorUserInfo(): d_2<k0>

    @l("/api/user/destroy")
    fun unregister(): d_2<k0>

    @l("/api/guessmusic/user/exchange")
    fun coinsWithCash(): d_2<k0>


    @l("/api/feedback/create")
    @h.i0.d_2
    fun feedback(@b("content") feedbackMsg: String): d_2<k0>

    @e_2("/api/upgrade")
    fun getNewVersionInfo(): d_2<k0>

    @l("/api/guessmusic/writeInvitationCode")
    @h.i0.d_2
    fun inputInviteCode(@b("invitationCode") inviteCode: String): d_2<k0>

    @e_2("/api/guessmusic/getInvitorInfo")
    fun checkInviteCode(@q("invitationCode") inviteCode: String): d_2<k0>

    @e_2("/api/guessmusic/getInviteeList")
    fun getInviteInfo(): d_2<k0>

}
