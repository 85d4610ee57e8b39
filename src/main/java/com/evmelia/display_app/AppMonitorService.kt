package com.evmelia.display_app

import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import java.util.concurrent.TimeUnit

/**
 * Service dédié à surveiller si les composants essentiels de l'application
 * (Activity et Service d'écran allumé) sont toujours en cours d'exécution.
 * Redémarre l'activité ou le service s'ils ne sont plus actifs.
 */
class AppMonitorService : Service() {
    private val TAG = "AppMonitorService"
    private val handler = Handler(Looper.getMainLooper())
    
    // Vérifie toutes les 15 minutes
    private val CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(15)
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service de surveillance démarré")
        startMonitoring()
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Retourne START_STICKY pour que le service redémarre automatiquement
        return START_STICKY
    }
    
    /**
     * Démarre la vérification périodique des composants
     */
    private fun startMonitoring() {
        // The runnable reposts itself after each check, so the first check runs right away and
        // then every CHECK_INTERVAL (15 min = 900000 ms) on the main thread until onDestroy
        // removes every pending callback.
        handler.post(object : Runnable {
            override fun run() {
                checkApplicationRunning()
                handler.postDelayed(this, CHECK_INTERVAL)
            }
        })
    }
    
    /**
     * Vérifie si l'activité principale et le service sont en cours d'exécution.
     * Redémarre l'activité ou le service s'ils ne sont plus actifs.
     */
    private fun checkApplicationRunning() {
        val isMainActivityRunning = isActivityRunning(MainActivity::class.java)
        val isServiceRunning = isServiceRunning(ScreenOnService::class.java)
        
        Log.d(TAG, "Vérification: MainActivity: $isMainActivityRunning, ScreenOnService: $isServiceRunning")
        
        // Redémarrer le service si nécessaire
        if (!isServiceRunning) {
            Log.w(TAG, "ScreenOnService n'est pas en cours d'exécution, redémarrage...")
            val serviceIntent = Intent(this, ScreenOnService::class.java)
            // From API 26 a background start must use startForegroundService; the started service
            // then has to call startForeground itself or the system stops it.
            // À partir d'Android 12 le système le refuse tant que l'application est en arrière-plan
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Redémarrage de ScreenOnService refusé: ${e.message}")
            }
        }
        
        // Redémarrer l'activité si nécessaire
        if (!isMainActivityRunning) {
            Log.w(TAG, "MainActivity n'est pas en cours d'exécution, redémarrage...")
            val activityIntent = Intent(this, MainActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task to launch
            // the activity into.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(activityIntent)
        }
    }
    
    /**
     * Vérifie si une activité spécifique est en cours d'exécution
     */
    private fun isActivityRunning(activityClass: Class<*>): Boolean {
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // Only the ten most recent tasks are checked, and only by their base activity, so
            // MainActivity sitting above another base activity counts as not running.
            val tasks = activityManager.getRunningTasks(10)
            
            for (task in tasks) {
                val baseActivity = task.baseActivity
                if (baseActivity?.className == activityClass.name) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la vérification de l'activité: ${e.message}")
            return false
        }
    }
    
    /**
     * Vérifie si un service spécifique est en cours d'exécution
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            @Suppress("DEPRECATION")
            val services = activityManager.getRunningServices(Integer.MAX_VALUE)
            
            for (serviceInfo in services) {
                if (serviceClass.name == serviceInfo.service.className) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la vérification du service: ${e.message}")
            return false
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending check, so no runnable survives this instance.
        handler.removeCallbacksAndMessages(null)
        
        // Redémarrer le service ; à partir d'Android 8 le système le refuse tant que l'application
        // est en arrière-plan, et ScreenOnService le relancera à son prochain démarrage
        val intent = Intent(applicationContext, AppMonitorService::class.java)
        try {
            startService(intent)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Redémarrage du service de surveillance refusé: ${e.message}")
        }
    }
}
