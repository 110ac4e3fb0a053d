/*
 * Manages one looping background player for a remote URL, plus short one-shot sound effects.
 * updateRemoteMusic replaces the background player and prepares it asynchronously.
 * startRemoteMusic and pauseRemoteMusic set a shared play flag that the prepared listener reads,
 * so a start requested before preparation ends still takes effect. Each effect method builds,
 * prepares and starts its own throwaway player, which releases itself on completion. Every start
 * method returns early when the MMKV_MUSIC_ENABLE setting is false, and that setting defaults to
 * true.
 */
package com.zenrario.renrenmusic.module.music

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log

import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV

import java.io.IOException

/**
 * Every caller shares these fields, and updateRemoteMusic releases the old player before creating
 * a new one, so at most one background player exists at a time.
 */
object MusicHelper {
    private const val TAG = "MusicHelper"
    private var remoteMediaPlayer: MediaPlayer? = null
    /**
     * URL of the current background player, used to skip reloading the same address; it is null
     * when no player is loaded.
     */
    private var remoteMusicUrl: String? = null
    /**
     * Requested play state, kept separately from whether the player is ready; start sets it and
     * pause clears it.
     */
    private var playRemoteMusic: Boolean = false
    // Set by the prepared listener; start is invalid while the player is still preparing.
    private var remoteMusicPrepared: Boolean = false

    /**
     * Calling this twice with the same URL keeps the existing player and its playback position. A
     * new player is only left preparing; it starts by itself only if the play flag is already true
     * when preparation finishes.
     */
    fun updateRemoteMusic(context: Context, musicUrl: String?) {
        Log.d(TAG, "updateRemoteMusic start")
        // With no player loaded, remoteMusicUrl is null and the comparison is false, so any
        // non-empty URL goes on to load.
        if (musicUrl.isNullOrEmpty() || remoteMusicUrl.equals(musicUrl)) {
            Log.d(TAG, "updateRemoteMusic musicUrl.isNullOrEmpty() || remoteMusicUrl.equals(musicUrl)")
            return
        }
        // release first: it clears remoteMusicUrl
        releaseRemoteMusic()
        remoteMusicUrl = musicUrl
        remoteMediaPlayer = MediaPlayer()
        remoteMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        remoteMediaPlayer?.setDataSource(musicUrl)

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        remoteMediaPlayer?.setVolume(maxVolume.toFloat(), maxVolume.toFloat())
        remoteMediaPlayer?.isLooping = true
        // Preparation finishes later; the prepared listener starts playback only if the play flag
        // is still true.
        remoteMusicPrepared = false
        remoteMediaPlayer?.setOnPreparedListener {
            remoteMusicPrepared = true
            if (playRemoteMusic) {
                remoteMediaPlayer?.start()
                Log.d(TAG, "startRemoteMusic setOnPreparedListener")
            }
        }
        // Returns at once; the prepared listener above fires when the source is ready.
        remoteMediaPlayer?.prepareAsync()
    }

    /**
     * When the music setting is off, neither the play flag nor the player changes.
     */
    fun startRemoteMusic() {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        playRemoteMusic = true
        // A player still preparing is started by the prepared listener set in updateRemoteMusic,
        // which checks the flag, so a pause made before then keeps the player silent.
        if (remoteMusicPrepared) {
            remoteMediaPlayer?.start()
        }
        Log.d(TAG, "startRemoteMusic")
    }

    /**
     * Pausing is not gated by the music setting, so playback can still be paused while that
     * setting is off.
     */
    fun pauseRemoteMusic() {
        playRemoteMusic = false
        if (remoteMediaPlayer?.isPlaying == true) {
            remoteMediaPlayer?.pause()
            Log.d(TAG, "pauseRemoteMusic remoteMediaPlayer?.isPlaying == true")
        }
        Log.d(TAG, "pauseRemoteMusic")
    }

    /**
     * Returns early when no player exists. Because the URL is cleared, a later updateRemoteMusic
     * with the same address loads it again instead of being skipped.
     */
    fun releaseRemoteMusic() {
        if (remoteMediaPlayer == null) {
            Log.d(TAG, "releaseRemoteMusic remoteMediaPlayer == null")
            return
        }
        if (remoteMediaPlayer!!.isPlaying) {
            remoteMediaPlayer?.stop()
        }
        remoteMediaPlayer?.release()
        remoteMediaPlayer = null
        remoteMusicUrl = null
        Log.d(TAG, "releaseRemoteMusic")
    }

    /**
     * The effect plays on its own player, separate from the background player, so it can overlap
     * the looping music. prepare() blocks until the source is ready, and an IOException while
     * loading is reported and the effect is skipped.
     */
    fun startSelectRightMusic(context: Context) {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        try {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // The source is an android.resource URI built from this app's package name.
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/2131689474"))
            mediaPlayer.prepare()
            // The player releases itself when playback ends, since no reference to it is kept
            // anywhere else.
            mediaPlayer.setOnCompletionListener {
                mediaPlayer.release()

            }

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            mediaPlayer.setVolume(maxVolume.toFloat(), maxVolume.toFloat())

            mediaPlayer.start()
        } catch (e: IOException) {
            e.reportException()
        }
    }

    /**
     * Follows the same steps as startSelectRightMusic, with a different resource path.
     */
    fun startSelectErrorMusic(context: Context) {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        try {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/2131689473"))
            mediaPlayer.prepare()
            mediaPlayer.setOnCompletionListener {
                mediaPlayer.release()

            }

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            mediaPlayer.setVolume(maxVolume.toFloat(), maxVolume.toFloat())

            mediaPlayer.start()
        } catch (e: IOException) {
            e.reportException()
        }
    }

    /**
     * Follows the same steps as startSelectRightMusic, with a different resource path.
     */
    fun startRewardGotMusic(context: Context) {
        if (!HBMMKV.getBoolean("MMKV_MUSIC_ENABLE", true)) {
            return
        }
        try {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/2131689472"))
            mediaPlayer.prepare()
            mediaPlayer.setOnCompletionListener {
                mediaPlayer.release()

            }

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            mediaPlayer.setVolume(maxVolume.toFloat(), maxVolume.toFloat())

            mediaPlayer.start()
        } catch (e: IOException) {
            e.reportException()
        }
    }
}
