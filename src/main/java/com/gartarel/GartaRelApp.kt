/*
 * Registers a low-importance notification channel under CHANNEL_ID when the application process
 * starts, so anything posted with that id has a channel to go to.
 */
package com.gartarel

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

class GartaRelApp : Application() {
    
    companion object {
        const val CHANNEL_ID = "download_channel"
    }
    
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }
    
    private fun createNotificationChannel() {
        // Channels exist only from API 26 (O), so on older versions nothing is created and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Download Notifications",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notifications for video downloads"
            }
            
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
