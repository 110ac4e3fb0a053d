/*
 * Plays short sound effects from bundled raw resources and manages one looping remote track, all
 * gated by the stored "MMKV_MUSIC_ENABLE" flag, which counts as on when absent. Each effect method
 * builds its own MediaPlayer, prepares it synchronously, starts it and releases it in its
 * completion listener. The remote track keeps its state in four fields that updateRemoteMusic,
 * startRemoteMusic, pauseRemoteMusic and releaseRemoteMusic share. updateRemoteMusic must create
 * and prepare the player before startRemoteMusic can play anything. Until the player is prepared,
 * start and pause only record whether playback is wanted.
 */
package com.zenrario.renrenmusic.modules.music

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri

import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import com.zenrario.renrenmusic.R

import java.io.IOException

object MusicHelper {

    const val TAG = "MusicHelper"

    fun startRewardGotMusic(context: Context) {
        // Only a stored false silences the effect; a missing key falls back to true.
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        try {
            val player = MediaPlayer()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频输出流
            val uri = "android.resource://" + context.packageName + "/" + R.raw.reward_got
            player.setDataSource(context, Uri.parse(uri)); // 设置音乐地址

            // prepare is synchronous and blocks the caller, so start below is valid as soon as it
            // returns.
            player.prepare(); // 准备播放音乐

            // 播放完成回调函数
            player.setOnCompletionListener {
                // The player is held only in this local variable, so after a normal playback this
                // listener is the path that releases it.
                player.release(); // 释放资源
            }

            // 设置音量
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            player.setVolume(maxVolume, maxVolume)

            // 播放音乐
            player.start()
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception from the player reaches the
            // caller.
            reportException(e)
        }
    }

    /**
     * Same steps as startRewardGotMusic, using R.raw.select_error.
     */
    fun startSelectErrorMusic(context: Context) {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        try {
            val player = MediaPlayer()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频输出流
            val uri = "android.resource://" + context.packageName + "/" + R.raw.select_error
            player.setDataSource(context, Uri.parse(uri)); // 设置音乐地址

            player.prepare(); // 准备播放音乐

            // 播放完成回调函数
            player.setOnCompletionListener {
                player.release(); // 释放资源
            }

            // 设置音量
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            player.setVolume(maxVolume, maxVolume)

            // 播放音乐
            player.start()
        } catch (e: IOException) {
            reportException(e)
        }
    }


    /**
     * Same steps as startRewardGotMusic, using R.raw.select_right.
     */
    fun startSelectRightMusic(context: Context) {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        try {
            val player = MediaPlayer()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频输出流
            val uri = "android.resource://" + context.packageName + "/" + R.raw.select_right
            player.setDataSource(context, Uri.parse(uri)); // 设置音乐地址

            player.prepare(); // 准备播放音乐

            // 播放完成回调函数
            player.setOnCompletionListener {
                player.release(); // 释放资源
            }

            // 设置音量
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            player.setVolume(maxVolume, maxVolume)

            // 播放音乐
            player.start()
        } catch (e: IOException) {
            reportException(e)
        }
    }

    /**
     * URL of the current remote player; updateRemoteMusic compares against it to skip reloading,
     * and releaseRemoteMusic clears it.
     */
    var remoteMusicUrl: String? = null
    var remoteMediaPlayer: MediaPlayer? = null
    /**
     * Whether playback is wanted; the prepared listener reads it to decide whether to start.
     */
    var playRemoteMusic: Boolean = false
    /**
     * Set by the prepared listener. Start is invalid while the player is still preparing.
     */
    private var remoteMusicPrepared: Boolean = false

    fun startRemoteMusic() {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        // The flag is set before the prepared check so that a player still preparing starts once
        // its listener fires.
        playRemoteMusic = true
        // A player still preparing is started by the prepared listener set in updateRemoteMusic.
        // The direct start below covers a player that is already prepared.
        if (remoteMusicPrepared) {
            remoteMediaPlayer?.start()
        }
    }

    fun pauseRemoteMusic() {
        // Clearing the flag also keeps a player that is still preparing from starting in its
        // prepared listener.
        playRemoteMusic = false
        if (remoteMediaPlayer != null && remoteMediaPlayer!!.isPlaying) {
            remoteMediaPlayer?.pause()
        }
    }

    fun releaseRemoteMusic() {
        if (remoteMediaPlayer == null) {
            return
        }
        // stop is called only while playing, then the player is released and its reference
        // dropped.
        if (remoteMediaPlayer!!.isPlaying) {
            remoteMediaPlayer!!.stop()
        }
        remoteMediaPlayer?.release()
        remoteMediaPlayer = null
        // Clearing the URL lets a later update with the same URL build a new player.
        remoteMusicUrl = null
    }

    fun updateRemoteMusic(context: Context, url: String?) {
        // A null or empty URL leaves the current player as it is.
        if (url.isNullOrEmpty()) {
            return
        }
        // Case-sensitive match; a null remoteMusicUrl matches only null, which the check above
        // rules out, so the first call always loads.
        if (remoteMusicUrl.equals(url, false)) {
            return
        }
        // playRemoteMusic is not reset, so a wish to play carries over to the new track.
        releaseRemoteMusic()
        remoteMusicUrl = url
        remoteMediaPlayer = MediaPlayer()
        remoteMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频输出流
        // Takes a network URL; an IOException here is not caught in this method and reaches the
        // caller.
        remoteMediaPlayer?.setDataSource(url)
        // 设置音量
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        remoteMediaPlayer?.setVolume(maxVolume, maxVolume)
        // 设置循环播放
        remoteMediaPlayer?.isLooping = true
        // Preparation is asynchronous. Playback begins only through this prepared listener, and
        // only if playRemoteMusic is still true, or through a later startRemoteMusic.
        remoteMusicPrepared = false
        remoteMediaPlayer?.setOnPreparedListener { mp ->
            remoteMusicPrepared = true
            if (playRemoteMusic) {
                remoteMediaPlayer?.start()
            }
        }
        remoteMediaPlayer?.prepareAsync()
    }


}
