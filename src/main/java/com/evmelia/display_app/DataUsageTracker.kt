package com.evmelia.display_app

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.text.format.DateUtils
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

/**
 * Système de suivi de la consommation de données
 * en utilisant un compteur d'octets par défaut qu'on ajuste selon la consommation réelle
 */
class DataUsageTracker private constructor(context: Context) {

    private val TAG = "DataUsageTracker"
    private val PREFS_NAME = "data_usage_prefs"
    private val KEY_DAILY_USAGE = "daily_usage"
    private val KEY_LAST_DAILY_RESET = "last_daily_reset"
    private val KEY_MONTHLY_USAGE = "monthly_usage"
    private val KEY_LAST_MONTHLY_RESET = "last_monthly_reset"
    private val KEY_YEARLY_USAGE = "yearly_usage"
    private val KEY_LAST_YEARLY_RESET = "last_yearly_reset"
    private val KEY_TOTAL_USAGE = "total_usage"

    // Tailles moyennes estimées pour chaque type de ressource (en octets)
    private val SIZE_PAGE_HEADERS = 512L        // En-têtes HTTP
    private val SIZE_SMALL_RESOURCE = 512L      // CSS, petites ressources
    private val SIZE_MEDIUM_RESOURCE = 1024L    // JS, HTML
    private val SIZE_LARGE_RESOURCE = 10240L    // Images, média
    private val SIZE_FULL_PAGE = 10240L         // Estimation moyenne pour une page complète

    // SharedPreferences pour stocker les données
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Compteurs thread-safe
    private val dailyCounter = AtomicLong(0)
    private val monthlyCounter = AtomicLong(0)
    private val yearlyCounter = AtomicLong(0)
    private val totalCounter = AtomicLong(0)

    // Timestamps de dernier reset
    private var lastDailyReset: Long = 0
    private var lastMonthlyReset: Long = 0
    private var lastYearlyReset: Long = 0

    // Dernière vérification des réinitialisations automatiques
    @Volatile
    private var lastAutoResetCheck: Long = 0

    /**
     * Double-checked locking: the volatile read skips the lock once set, and the second check
     * inside the lock keeps two threads from building two instances.
     */
    companion object {
        @Volatile
        private var INSTANCE: DataUsageTracker? = null

        fun getInstance(context: Context): DataUsageTracker {
            return INSTANCE ?: synchronized(this) {
                // The application context is stored so the singleton never holds on to an
                // Activity.
                INSTANCE ?: DataUsageTracker(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    init {
        loadData()
        // Counters are loaded first so that a stored day, month or year boundary can zero them
        // before any new bytes are added.
        checkAutoReset()
    }

    /**
     * Charger les données depuis les préférences
     */
    private fun loadData() {
        dailyCounter.set(prefs.getLong(KEY_DAILY_USAGE, 0))
        monthlyCounter.set(prefs.getLong(KEY_MONTHLY_USAGE, 0))
        yearlyCounter.set(prefs.getLong(KEY_YEARLY_USAGE, 0))
        totalCounter.set(prefs.getLong(KEY_TOTAL_USAGE, 0))
        // With no stored reset time the current time is used, so a first run never triggers a
        // reset.
        lastDailyReset = prefs.getLong(KEY_LAST_DAILY_RESET, System.currentTimeMillis())
        lastMonthlyReset = prefs.getLong(KEY_LAST_MONTHLY_RESET, System.currentTimeMillis())
        lastYearlyReset = prefs.getLong(KEY_LAST_YEARLY_RESET, System.currentTimeMillis())

        Log.d(
            TAG, "Données chargées - Quotidien: ${formatBytes(dailyCounter.get())}, " +
                    "Mensuel: ${formatBytes(monthlyCounter.get())}, " +
                    "Annuel: ${formatBytes(yearlyCounter.get())}, " +
                    "Total: ${formatBytes(totalCounter.get())}"
        )
    }

    /**
     * Sauvegarder les données vers les préférences
     */
    private fun saveData() {
        val editor = prefs.edit()
        editor.putLong(KEY_DAILY_USAGE, dailyCounter.get())
        editor.putLong(KEY_MONTHLY_USAGE, monthlyCounter.get())
        editor.putLong(KEY_YEARLY_USAGE, yearlyCounter.get())
        editor.putLong(KEY_TOTAL_USAGE, totalCounter.get())
        editor.putLong(KEY_LAST_DAILY_RESET, lastDailyReset)
        editor.putLong(KEY_LAST_MONTHLY_RESET, lastMonthlyReset)
        editor.putLong(KEY_LAST_YEARLY_RESET, lastYearlyReset)
        editor.apply()
    }

    /**
     * Vérifier si les compteurs doivent être réinitialisés
     */
    @Synchronized
    private fun checkAutoReset() {
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis
        lastAutoResetCheck = currentTime

        // Calendrier pour la comparaison de date
        val lastResetCalendar = Calendar.getInstance()

        // Vérifier quotidien
        lastResetCalendar.timeInMillis = lastDailyReset
        // Day of year alone would match the same date a year later, hence the year is compared
        // too; likewise month with year below.
        if (lastResetCalendar.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR) ||
            lastResetCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
        ) {
            dailyCounter.set(0)
            lastDailyReset = currentTime
            Log.d(TAG, "Réinitialisation automatique quotidienne effectuée")
        }

        // Vérifier mensuel
        lastResetCalendar.timeInMillis = lastMonthlyReset
        if (lastResetCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
            lastResetCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
        ) {
            monthlyCounter.set(0)
            lastMonthlyReset = currentTime
            Log.d(TAG, "Réinitialisation automatique mensuelle effectuée")
        }

        // Vérifier annuel
        lastResetCalendar.timeInMillis = lastYearlyReset
        if (lastResetCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            yearlyCounter.set(0)
            lastYearlyReset = currentTime
            Log.d(TAG, "Réinitialisation automatique annuelle effectuée")
        }

        saveData()
    }

    /**
     * Ajouter une quantité de données aux compteurs
     */
    fun addBytes(bytes: Long) {
        // Zero and negative amounts are ignored so the counters only grow here.
        if (bytes <= 0) return

        // L'application tourne sans arrêt : au premier ajout d'un nouveau jour, vérifier les
        // réinitialisations quotidienne, mensuelle et annuelle
        if (!DateUtils.isToday(lastAutoResetCheck)) checkAutoReset()

        dailyCounter.addAndGet(bytes)
        monthlyCounter.addAndGet(bytes)
        yearlyCounter.addAndGet(bytes)
        totalCounter.addAndGet(bytes)

        // Sauvegarder périodiquement (pas à chaque ajout)
        if (dailyCounter.get() % 1000000 < bytes) {
            saveData()
        }
    }

    /**
     * Calibrer les compteurs avec une consommation mesurée
     * Use this to adjust your counters based on real system measurements
     */
    fun calibrateUsage(bytesPerTimeframe: Long) {
        val currentTime = System.currentTimeMillis()
        // Minutes since the last daily reset; under one minute gives 0 and the call does nothing.
        val elapsedMinutes = (currentTime - lastDailyReset) / (1000 * 60)

        if (elapsedMinutes <= 0) return

        // Adjust daily counter to match observed rate
        val calibratedDailyUsage = bytesPerTimeframe * elapsedMinutes
        val previousDaily = dailyCounter.get()
        dailyCounter.set(calibratedDailyUsage)

        // Adjust other counters proportionally
        val ratio = if (previousDaily > 0) calibratedDailyUsage.toDouble() / previousDaily else 1.0
        monthlyCounter.set((monthlyCounter.get() * ratio).toLong())
        yearlyCounter.set((yearlyCounter.get() * ratio).toLong())
        // Total takes the difference instead of a ratio and is kept from going below zero.
        totalCounter.set((totalCounter.get() + calibratedDailyUsage - previousDaily).coerceAtLeast(0))

        saveData()
        Log.d(TAG, "Compteurs calibrés sur $bytesPerTimeframe octets/min pour $elapsedMinutes min")
    }

    /**
     * Réinitialiser un compteur
     */
    fun resetCounter(type: CounterType) {
        when (type) {
            CounterType.DAILY -> {
                dailyCounter.set(0)
                // Resetting also moves the matching reset time, so the automatic check will not
                // zero the counter again before the next period.
                lastDailyReset = System.currentTimeMillis()
            }

            CounterType.MONTHLY -> {
                monthlyCounter.set(0)
                lastMonthlyReset = System.currentTimeMillis()
            }

            CounterType.YEARLY -> {
                yearlyCounter.set(0)
                lastYearlyReset = System.currentTimeMillis()
            }

            // The total has no reset time and is only ever cleared here.
            CounterType.TOTAL -> {
                totalCounter.set(0)
            }
        }

        saveData()
        Log.d(TAG, "Compteur $type réinitialisé")
    }

    /**
     * Obtenir l'usage quotidien
     */
    fun getDailyUsage(): Long {
        return dailyCounter.get()
    }

    /**
     * Obtenir l'usage mensuel
     */
    fun getMonthlyUsage(): Long {
        return monthlyCounter.get()
    }

    /**
     * Obtenir l'usage annuel
     */
    fun getYearlyUsage(): Long {
        return yearlyCounter.get()
    }

    /**
     * Obtenir l'usage total
     */
    fun getTotalUsage(): Long {
        return totalCounter.get()
    }

    /**
     * Obtenir la date de dernier reset quotidien
     */
    fun getLastDailyReset(): Long {
        return lastDailyReset
    }

    /**
     * Obtenir la date de dernier reset mensuel
     */
    fun getLastMonthlyReset(): Long {
        return lastMonthlyReset
    }

    /**
     * Obtenir la date de dernier reset annuel
     */
    fun getLastYearlyReset(): Long {
        return lastYearlyReset
    }

    /**
     * Formater les octets en unités lisibles
     */
    fun formatBytes(bytes: Long): String {
        // Amounts under 1024 are shown as whole bytes without decimals.
        if (bytes < 1024) return "$bytes B"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var unitIndex = 0

        // Dividing stops at TB, so larger amounts appear as a TB value above 1024.
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }

        // The default locale decides the decimal separator.
        return String.format("%.2f %s", size, units[unitIndex])
    }

    /**
     * Formatter une date
     */
    fun formatDate(timestamp: Long): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    /**
     * Types de compteurs disponibles
     */
    enum class CounterType {
        DAILY, MONTHLY, YEARLY, TOTAL
    }

    /**
     * Créer un WebViewClient intelligent qui estime l'utilisation des données
     */
    fun createTrackingWebViewClient(originalClient: WebViewClient): WebViewClient {
        // This client estimates usage from request URLs rather than measuring transferred bytes;
        // each callback then hands on to originalClient.
        return object : WebViewClient() {
            // Variables pour suivre l'activité dans la page
            private var resourceCount = 0
            private val loadedUrls = mutableSetOf<String>()

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                // Returning the original client's result leaves every request to load normally; only the
                // estimate is recorded.
                url?.let { estimateAndAddUsage(it) }
                return originalClient.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                request?.url?.toString()
                    ?.let { estimateAndAddUsage(it, request.requestHeaders) }
                return originalClient.shouldInterceptRequest(view, request)
            }

            private fun estimateAndAddUsage(
                url: String, requestHeaders: Map<String, String>? = null
            ) {
                // Les ressources se chargent en parallèle sur les threads de WebView
                synchronized(this) {
                    // Éviter de compter plusieurs fois la même URL
                    if (loadedUrls.contains(url)) return

                    // Limiter le nombre de ressources suivies par page
                    if (resourceCount > 200) return

                    resourceCount++
                    loadedUrls.add(url)
                }

                // Estimer la taille en fonction du type de contenu et de l'URL
                val accept = requestHeaders?.get("Accept") ?: ""

                // Utiliser des heuristiques pour estimer la taille
                val estimatedSize = when {
                    // Les scripts et API sont généralement plus grands
                    url.contains("stationboard") || url.contains("api") -> SIZE_MEDIUM_RESOURCE
                    // CSS est généralement plus petit
                    url.endsWith(".css") -> SIZE_SMALL_RESOURCE
                    // JS peut être assez grand
                    url.endsWith(".js") -> SIZE_MEDIUM_RESOURCE
                    // HTML selon la taille
                    url.endsWith(".html") || url.endsWith(".htm") -> SIZE_MEDIUM_RESOURCE
                    // Images
                    url.endsWith(".svg") -> SIZE_SMALL_RESOURCE
                    // Only these extensions ignore case; ".css", ".js" and others match lowercase
                    // only.
                    url.endsWith(".png", true) ||
                            url.endsWith(".jpg", true) ||
                            url.endsWith(".jpeg", true) -> {
                        // Photos not named as icons or logos count as 10240 / 5 = 2048 bytes.
                        if (url.contains("icon") || url.contains("logo")) SIZE_SMALL_RESOURCE
                        else SIZE_LARGE_RESOURCE / 5
                    }

                    // GIFs count as 3 * 1024 = 3072 bytes.
                    url.endsWith(".gif") -> SIZE_MEDIUM_RESOURCE * 3
                    // Requêtes AJAX
                    url.contains("fetch") || url.contains("ajax")  -> SIZE_MEDIUM_RESOURCE
                    // Valeur par défaut
                    else -> SIZE_SMALL_RESOURCE
                }

                addBytes(estimatedSize)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                originalClient.onPageStarted(view, url, favicon)

                // Réinitialiser le compteur de ressources pour cette nouvelle page
                synchronized(this) { resourceCount = 0 }

                // Ajouter une estimation pour le document HTML principal
                url?.let { addBytes(SIZE_PAGE_HEADERS) }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                originalClient.onPageFinished(view, url)

                if (url != null) synchronized(this) {
                    // Estimer un léger supplément pour la page dans son ensemble
                    // basé sur la complexité détectée
                    val complexityAdjustment =
                        SIZE_FULL_PAGE - (resourceCount * SIZE_SMALL_RESOURCE)
                    if (complexityAdjustment > 0) {
                        addBytes(complexityAdjustment)
                    }

                    // Effacer l'ensemble d'URLs chargées pour préparer la prochaine page
                    loadedUrls.clear()
                    resourceCount = 0
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                originalClient.onLoadResource(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                originalClient.onReceivedError(view, errorCode, description, failingUrl)
                // Vous pourriez suivre les erreurs ici si nécessaire
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                originalClient.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                originalClient.onReceivedHttpError(view, request, errorResponse)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return originalClient.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return originalClient.shouldOverrideUrlLoading(view, request)
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                originalClient.doUpdateVisitedHistory(view, url, isReload)
                // On peut l'utiliser pour suivre l'historique de navigation
            }
        }
    }
}
