/*
 * Has no fields, so an instance says nothing beyond its class.
 */
package com.zenrario.renrenmusic.common

class UserCashChangedEvent
