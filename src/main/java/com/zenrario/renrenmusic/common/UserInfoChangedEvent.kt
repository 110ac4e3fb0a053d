/*
 * Holds no data, so its class is its entire meaning.
 */
package com.zenrario.renrenmusic.common

class UserInfoChangedEvent
