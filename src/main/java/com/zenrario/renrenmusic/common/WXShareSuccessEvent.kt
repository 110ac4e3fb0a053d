/*
 * A memberless class that carries nothing but its type.
 */
package com.zenrario.renrenmusic.common

class WXShareSuccessEvent
