package com.evmelia.display_app

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import java.util.Calendar

/**
 * Suivi précis de la consommation de données
 * à partir des statistiques réseau de l'appareil (NetworkStatsManager)
 */
class RealDataUsageTracker private constructor(private val context: Context) {

    private val TAG = "RealDataUsageTracker"
    private val PREFS_NAME = "real_data_usage_prefs"

    // SharedPreferences pour stocker le début de chaque période
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Dernières valeurs lues pour chaque période (en octets)
    private val usage = mutableMapOf<Period, Long>()

    companion object {
        @Volatile
        private var INSTANCE: RealDataUsageTracker? = null

        fun getInstance(context: Context): RealDataUsageTracker {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RealDataUsageTracker(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    init {
        checkAutoReset()
    }

    /**
     * Données d'usage d'une période
     */
    data class UsageData(val total: Long, val lastReset: Long)

    /**
     * Périodes suivies
     */
    enum class Period {
        DAILY, MONTHLY, YEARLY, TOTAL
    }

    private fun getPeriodStart(period: Period): Long {
        return prefs.getLong("${period.name.lowercase()}_start", 0)
    }

    private fun setPeriodStart(period: Period, start: Long) {
        prefs.edit().putLong("${period.name.lowercase()}_start", start).apply()
    }

    /**
     * Déplacer le début des périodes dont le jour, le mois ou l'année a changé
     */
    private fun checkAutoReset() {
        val calendar = Calendar.getInstance()
        val lastResetCalendar = Calendar.getInstance()

        // Début du jour, du mois et de l'année en cours
        val periodBeginning = Calendar.getInstance()
        periodBeginning.set(Calendar.HOUR_OF_DAY, 0)
        periodBeginning.set(Calendar.MINUTE, 0)
        periodBeginning.set(Calendar.SECOND, 0)
        periodBeginning.set(Calendar.MILLISECOND, 0)

        lastResetCalendar.timeInMillis = getPeriodStart(Period.DAILY)
        if (lastResetCalendar.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR) ||
            lastResetCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
        ) {
            setPeriodStart(Period.DAILY, periodBeginning.timeInMillis)
            Log.d(TAG, "Réinitialisation automatique quotidienne effectuée")
        }

        periodBeginning.set(Calendar.DAY_OF_MONTH, 1)
        lastResetCalendar.timeInMillis = getPeriodStart(Period.MONTHLY)
        if (lastResetCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
            lastResetCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
        ) {
            setPeriodStart(Period.MONTHLY, periodBeginning.timeInMillis)
            Log.d(TAG, "Réinitialisation automatique mensuelle effectuée")
        }

        periodBeginning.set(Calendar.MONTH, Calendar.JANUARY)
        lastResetCalendar.timeInMillis = getPeriodStart(Period.YEARLY)
        if (lastResetCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            setPeriodStart(Period.YEARLY, periodBeginning.timeInMillis)
            Log.d(TAG, "Réinitialisation automatique annuelle effectuée")
        }
    }

    /**
     * Vérifier si l'accès aux statistiques d'utilisation est accordé
     */
    fun hasUsageStatsPermission(): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Ouvrir les paramètres d'accès aux statistiques d'utilisation
     */
    fun requestUsageStatsPermission(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    /**
     * Lire la consommation de l'appareil (Wi-Fi et mobile) depuis le début de chaque période
     */
    fun updateStats() {
        checkAutoReset()
        try {
            val networkStatsManager =
                context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
            val now = System.currentTimeMillis()
            for (period in Period.values()) {
                var total = 0L
                for (networkType in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
                    val bucket = networkStatsManager.querySummaryForDevice(
                        networkType, null, getPeriodStart(period), now
                    )
                    total += bucket.rxBytes + bucket.txBytes
                }
                usage[period] = total
            }
            Log.d(TAG, "Statistiques mises à jour - Quotidien: ${formatBytes(usage[Period.DAILY] ?: 0)}")
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la lecture des statistiques réseau: ${e.message}")
        }
    }

    /**
     * Obtenir l'usage et le début d'une période
     */
    fun getUsageData(period: Period): UsageData {
        return UsageData(usage[period] ?: 0, getPeriodStart(period))
    }

    /**
     * Réinitialiser une période : elle commence maintenant
     */
    fun resetStats(period: Period) {
        setPeriodStart(period, System.currentTimeMillis())
        usage[period] = 0
        Log.d(TAG, "Période $period réinitialisée")
    }

    fun formatBytes(bytes: Long): String = DataUsageTracker.getInstance(context).formatBytes(bytes)

    fun formatDate(timestamp: Long): String = DataUsageTracker.getInstance(context).formatDate(timestamp)
}
