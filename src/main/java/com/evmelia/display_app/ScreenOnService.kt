package com.evmelia.display_app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

/**
 * Service de premier plan qui maintient l'écran allumé jour et nuit
 * et démarre le service de surveillance de l'application.
 */
class ScreenOnService : Service() {
    private val TAG = "ScreenOnService"
    private val CHANNEL_ID = "screen_on_service"
    private val NOTIFICATION_ID = 1
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service de maintien d'écran créé")
        startForegroundWithNotification()

        // Acquérir un WakeLock pour que l'écran ne s'éteigne jamais
        try {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            @Suppress("DEPRECATION")
            wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "display_app:ScreenOnServiceWakeLock"
            )
            wakeLock?.acquire()
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de l'acquisition du WakeLock: ${e.message}")
        }

        // Démarrer le service de surveillance
        startService(Intent(this, AppMonitorService::class.java))
    }

    /**
     * Passe au premier plan avec une notification permanente sur son propre canal
     */
    private fun startForegroundWithNotification() {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "Écran allumé", NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Maintien de l'écran allumé")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Retourne START_STICKY pour que le service redémarre automatiquement
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            wakeLock?.let {
                if (it.isHeld) {
                    it.release()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la libération du WakeLock: ${e.message}")
        }
        Log.d(TAG, "Service de maintien d'écran détruit")
    }
}
