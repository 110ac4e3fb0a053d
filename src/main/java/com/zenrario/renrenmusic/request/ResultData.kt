/*
 * Holds a response's integer code, message text and untyped data.
 */
package com.zenrario.renrenmusic.request

data class ResultData(val code: Int, val msg: String, val data: Any)
