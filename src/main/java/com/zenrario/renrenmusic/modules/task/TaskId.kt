/*
 * Task kinds keyed by an integer value, each with a string name and an icon resource; getTaskId
 * maps a raw value to an entry, falling back to UNKNOWN.
 */
package com.zenrario.renrenmusic.modules.task

import com.zenrario.renrenmusic.R

enum class TaskId(val value: Int, val idName: String, val drawableId: Int) {
    UNKNOWN(-1, "unknown", R.mipmap.ic_launcher),

    WATCH_VIDEO_AD(26, "watch_video_ad", R.drawable.ic_job_guess_right_music), //看完完整广告

    MUSIC(120, "music", R.drawable.ic_job_guess_right_music), //听歌

    TOP_RED_PACKAGE(201, "top_red_package", R.mipmap.ic_launcher), //首页红包

    DAILY_GUESS_MUSIC(501, "daily_guess_music", R.drawable.ic_job_guess_right_music), //每日猜歌

    MUSIC_RED_PACKAGE(Int.MAX_VALUE, "music_red_package", R.drawable.ic_job_guess_right_music), //听歌的红包
}
