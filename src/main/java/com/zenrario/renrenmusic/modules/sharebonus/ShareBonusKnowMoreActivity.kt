/*
 * Shows the share-bonus introduction screen. It sets the toolbar title and back action, then
 * requests the introduction and fills three titles and three descriptions from the response. The
 * response code is not checked, and the cast requires data to be a JSONObject.
 */
package com.zenrario.renrenmusic.modules.sharebonus

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.zenrario.renrenmusic.BaseActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.ShareBonusRequestHelper

import org.json.JSONObject

/**
 * 分享分红介绍
 */
class ShareBonusKnowMoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_bonus_know_more)
        findViewById<TextView>(R.id.toolbarTitle).text = "歌王分红介绍"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        // The text views keep their layout defaults until this callback fills them.
        ShareBonusRequestHelper.getShareBonusIntroduce(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                val json = data.data as JSONObject
                findViewById<TextView>(R.id.title1TextView).text = json.optString("titleOne")
                findViewById<TextView>(R.id.title2TextView).text = json.optString("titleTwo")
                findViewById<TextView>(R.id.title3TextView).text = json.optString("titleThree")
                // The server text contains a backslash followed by n as two characters; replacing
                // them with a real newline makes the TextView break lines there.
                findViewById<TextView>(R.id.desc1TextView).text = json.optString("descriptionOne")
                    .replace("\\n", "\n")
                findViewById<TextView>(R.id.desc2TextView).text = json.optString("descriptionTwo")
                    .replace("\\n", "\n")
                findViewById<TextView>(R.id.desc3TextView).text = json.optString("descriptionThree")
                    .replace("\\n", "\n")
            }
        })
    }
}
