/*
 * Builds and posts one ongoing, low-importance notification whose text is read from the stored
 * count each time refreshNotification runs. Nothing here watches that count, so callers must call
 * refreshNotification again after the count changes.
 */
package com.prinotec.keepalive

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.mmkv.HBMMKV

/**
 * The app's permanent (ongoing) notification, showing today's count of songs guessed right.
 */
object HBPermanentUtils {
    /**
     * A fixed id makes each post replace the earlier notification instead of adding another one.
     */
    private const val NOTIFICATION_ID = 10001
    private const val CHANNEL_ID = "permanent"

    /**
     * Posts the notification again with the count stored under MMKV_TODAY_GUESS_MUSIC_SUCCESS_NUM.
     */
    @JvmStatic
    fun refreshNotification() {
        val context = HBApplication.context
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need the channel, and creating one that already exists again is
            // harmless.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW))
        }
        // This is 0 when the key was never written.
        val successNum = HBMMKV.getInt("MMKV_TODAY_GUESS_MUSIC_SUCCESS_NUM", 0)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(appName)
            .setContentText("今日已猜对${successNum}首歌")
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
