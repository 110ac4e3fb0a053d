/*
 * Has no members, so its type alone tells it apart from other classes.
 */
package com.zenrario.renrenmusic.common

class MusicInfoChangedEvent
