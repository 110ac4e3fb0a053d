/*
 * A memberless class whose only information is its type.
 */
package com.zenrario.renrenmusic.common

class RefreshTaskEvent
