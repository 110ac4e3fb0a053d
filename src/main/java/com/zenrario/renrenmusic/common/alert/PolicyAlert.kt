package com.zenrario.renrenmusic.common.alert

/**
 * The terms and privacy consent alert; it is written once, as com.zenrario.renrenmusic.PolicyAlert.
 */
typealias PolicyAlert = com.zenrario.renrenmusic.PolicyAlert
