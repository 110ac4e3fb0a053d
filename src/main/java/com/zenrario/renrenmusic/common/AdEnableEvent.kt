/*
 * An empty class that carries no data, so only its type has meaning.
 */
package com.zenrario.renrenmusic.common

class AdEnableEvent
