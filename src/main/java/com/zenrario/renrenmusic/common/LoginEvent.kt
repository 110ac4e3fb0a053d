/*
 * Holds no fields or methods, and an instance conveys only its type.
 */
package com.zenrario.renrenmusic.common

class LoginEvent
