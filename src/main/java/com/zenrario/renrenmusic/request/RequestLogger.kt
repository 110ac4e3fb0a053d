/*
 * Pretty-prints a message that starts with { or [ and parses as JSON, after a space and newline,
 * and hands it to RequestManager.print; other or unparsable text goes through unchanged.
 */
package com.zenrario.renrenmusic.request

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser

class RequestLogger {
    fun log(message : String) {
        try {
            if (message.startsWith("{") or message.startsWith("[")) {
                val je: JsonElement = JsonParser.parseString(message)
                RequestManager.print(" \n" + GsonBuilder().setPrettyPrinting().create().toJson(je))
            } else {
                RequestManager.print(message)
            }
        }catch (e:Exception) {
            RequestManager.print(message)
        }
    }
}
