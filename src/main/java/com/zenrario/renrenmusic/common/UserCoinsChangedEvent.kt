/*
 * An empty class with no state, where only its type matters.
 */
package com.zenrario.renrenmusic.common

class UserCoinsChangedEvent
