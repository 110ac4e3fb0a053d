package com.prinotec.nativeutils

import android.content.Context
import java.security.MessageDigest

/**
 * Stand-in for the request signer. The original signs in a native library with a key; neither the
 * library nor the key is in this tree, so this computes a plain keyless digest instead: the MD5
 * (lower-case hex) of the parameters as key=value pairs sorted by key and joined with '&'.
 */
object HBNativeUtils {

    @JvmStatic
    fun getEncodeRequestString(params: Map<String, String>, context: Context): String {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { String.format("%02x", it) }
    }
}
