/*
 * Shows the downloaded ad config JSON pretty-printed in a text view; when no config string is
 * stored, the view keeps its layout text.
 */
package com.zenrario.renrenmusic.modules.me

import android.os.Bundle
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.prinotec.cnadunion.HBAdConfigManager
import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R

class ConfigActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hb_config)
        val configJsonString = HBAdConfigManager.getDownloadConfigString(this)
        if (configJsonString.isNullOrEmpty()) {
            return
        }
        findViewById<TextView>(R.id.configText).text = jsonFormatter(configJsonString)
    }

    @Suppress("SameParameterValue")
    private fun jsonFormatter(json: String): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val je = JsonParser.parseString(json)
        return gson.toJson(je)
    }
}
