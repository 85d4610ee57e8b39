/*
 * Runs a full-screen kiosk WebView that shows one page from a configurable server, keeps the
 * screen awake and bright, and offers hidden overlays for settings, error logs and data-usage
 * counters. onCreate sets up the window and wake lock, builds currentUrl from shared preferences,
 * then wires the WebView, the three overlays, a foreground service and three repeating main-thread
 * tasks, in that order. Page loads are tracked through isPageLoadedSuccessfully, hasLoadFailed and
 * reloadAttempts, which the WebViewClient callbacks share with handleLoadingFailure: a failure or
 * a 30-second timeout schedules up to three retries, after which a local error page is shown.
 * Every error goes through logError into a bounded in-memory list and an append-only file.
 */
package com.evmelia.display_app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import android.content.Context

/**
 * Every write to the mutable fields below happens in a view listener, a WebView or Chrome client
 * callback, or a runnable posted to a main-looper handler, so they all run on the main thread and
 * need no locking.
 */
class MainActivity : Activity() {
    /**
     * Tag for every Log call in this class.
     */
    private val TAG = "WebViewDebug"
    /**
     * Assigned in setupWebView; onBackPressed, onPause and onDestroy use it without checks, so
     * they rely on onCreate having reached setupWebView.
     */
    private lateinit var webView: WebView
    /**
     * Shown by a long press, a right click, a mouse double click or the trigger button; hidden by
     * save, cancel or back.
     */
    private lateinit var configOverlay: LinearLayout
    private lateinit var serverAddressField: EditText
    private lateinit var protocolGroup: RadioGroup
    private lateinit var httpRadio: RadioButton
    private lateinit var httpsRadio: RadioButton
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button

    // Logs
    private lateinit var logsOverlay: ScrollView
    /**
     * Filled only by updateLogsDisplay, which rebuilds the whole text from errorList each time.
     */
    private lateinit var logsTextView: TextView
    private lateinit var closeLogsButton: Button
    private lateinit var clearLogsButton: Button
    private lateinit var showLogsButton: Button

    // Data Usage
    private lateinit var dataUsageOverlay: ScrollView
    private lateinit var dataUsageTable: TableLayout
    private lateinit var closeDataUsageButton: Button
    private lateinit var showDataUsageButton: Button
    private lateinit var resetDailyButton: Button
    private lateinit var resetMonthlyButton: Button
    private lateinit var resetYearlyButton: Button
    private lateinit var resetTotalButton: Button
    private lateinit var configTriggerButton: Button

    // Suivi de données
    private lateinit var dataUsageTracker: DataUsageTracker
    /**
     * Alternative counter used when isRealTrackerEnabled is true; the estimated tracker keeps
     * running behind the WebView client either way.
     */
    private lateinit var realDataUsageTracker: RealDataUsageTracker
    /**
     * Chooses which tracker feeds the display and the reset buttons. It starts true only if the
     * usage-stats permission is already granted, and updateDataUsageDisplay forces it back to
     * false whenever that permission is missing.
     */
    private var isRealTrackerEnabled = false

    private var currentUrl = ""
    /**
     * Cleared on every page start and set in onPageFinished only when no failure was recorded; the
     * 30-second timeout and onResume both read it to decide whether to reload.
     */
    private var isPageLoadedSuccessfully = false
    /**
     * Set by handleLoadingFailure and cleared on each page start, so it only describes the load
     * currently in progress.
     */
    private var hasLoadFailed = false
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Carries both the 30-second load timeouts and the 3-second retry runnables; a successful
     * onPageFinished empties it, which cancels both kinds at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts automatic retries since the last successful load; only a successful onPageFinished
     * resets it to zero.
     */
    private var reloadAttempts = 0
    /**
     * With three allowed retries, the initial load plus three reloads can fail before the error
     * page appears.
     */
    private val MAX_RELOAD_ATTEMPTS = 3
    /**
     * Inserted into the error page title, heading and script.
     */
    private val PAGE_TITLE = "Example Transit Display"

    // Variables pour le double-clic
    private var lastClickTime: Long = 0
    /**
     * Maximum gap in milliseconds between two primary mouse presses for them to count as a double
     * click.
     */
    private val DOUBLE_CLICK_TIME = 300

    // Liste pour stocker les erreurs
    private val errorList = mutableListOf<ErrorEntry>()

    // Handler pour les mises à jour des données
    private val dataUsageHandler = Handler(Looper.getMainLooper())
    /**
     * Refresh period of the data-usage table; the table is only redrawn while its overlay is
     * visible.
     */
    private val DATA_UPDATE_INTERVAL = 5000L // 5 secondes

    // Handlers des vérifications périodiques du service et des barres système
    private val serviceCheckHandler = Handler(Looper.getMainLooper())
    /**
     * Reapplies hideSystemBars every 5 seconds, because bars revealed by a swipe or by system UI
     * would otherwise stay visible.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    // Classe pour stocker les entrées d'erreur
    data class ErrorEntry(
        val timestamp: Date,
        val type: String,
        val message: String,
        val url: String
    )

    /**
     * The order of steps matters: the content view must exist before any findViewById, trackers
     * must exist before setupWebView wraps its client, and setupDataUsageOverlay must run before
     * startDataUsageUpdates reads dataUsageOverlay.
     */
    @SuppressLint("SetJavaScriptEnabled", "DefaultLocale", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All later view lookups in the setup functions depend on this layout being inflated
        // first.
        setContentView(R.layout.activity_main)

        // Configurer la fenêtre pour toujours garder l'écran allumé
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From API 27, showing over the lock screen and turning the screen on are Activity
        // methods; the flags are added too so the window still carries them. Older versions get
        // the same effect, plus keyguard dismissal, through window flags only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // On API 30 and later, letting the decor ignore system windows lets content draw under the
        // bars; older versions use the legacy full-screen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API niveau 30+ - utilisation directe car nous sommes dans un bloc de vérification de version
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // Configurer la luminosité au maximum de manière sécurisée
        try {
            val params = window.attributes
            // Window brightness runs from 0 to 1, so 1.0 forces maximum brightness for this window
            // only, without changing the system setting.
            params.screenBrightness = 1.0f
            // The attributes object is a copy-like holder; the change only takes effect once it is
            // assigned back to the window.
            window.attributes = params
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors du réglage de la luminosité: ${e.message}")
        }

        // Acquérir un WakeLock de manière sécurisée
        try {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // The screen-bright and wake-up levels are deprecated but still honoured; the tag is
            // what appears in wake-lock diagnostics.
            @Suppress("DEPRECATION")
            wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "display_app:BusDisplayWakeLock"
            )
            // The lock is acquired with a 30-minute timeout, so the system releases it on its own
            // after that; onResume reacquires it if it is no longer held, and FLAG_KEEP_SCREEN_ON
            // keeps the screen on meanwhile while the window is visible.
            if (!wakeLock!!.isHeld) {
                wakeLock!!.acquire(30 * 60 * 1000L) // 30 minutes
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de l'acquisition du WakeLock: ${e.message}")
        }

        // Masquer les barres de système
        hideSystemBars()

        // Initialiser les trackers de données
        dataUsageTracker = DataUsageTracker.getInstance(applicationContext)
        // Both trackers come from getInstance with the application context, so they are not bound
        // to this activity instance.
        realDataUsageTracker = RealDataUsageTracker.getInstance(applicationContext)

        // Vérifier si la permission d'accès aux statistiques d'utilisation est accordée
        isRealTrackerEnabled = realDataUsageTracker.hasUsageStatsPermission()

        // Récupérer les préférences
        val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // The same key and default are read again in setupConfigOverlay to fill the form; the
        // Elvis operator covers a null returned for a stored null.
        val savedServerAddress = prefs.getString("server_address", "bus.transit.example") ?: "bus.transit.example"
        val useHttps = prefs.getBoolean("use_https", false)

        // Construire l'URL
        val protocol = if (useHttps) "https://" else "http://"
        currentUrl = protocol + savedServerAddress

        Log.d(TAG, "URL configurée: $currentUrl (Protocole: $protocol)")

        // Configuration de la WebView
        setupWebView()

        // Configuration de l'overlay de configuration
        setupConfigOverlay()

        // Configuration de l'overlay de logs
        setupLogsOverlay()

        // Configuration de l'overlay d'usage des données
        setupDataUsageOverlay()

        // Configurer le bouton de configuration pour afficher les informations
        findViewById<Button>(R.id.config_trigger_button).setOnClickListener {
            // This listener replaces the one setupConfigOverlay attached to the same button just
            // before; both refresh the memory line and open the overlay.
            findViewById<TextView>(R.id.memory_usage_text).text = "Mémoire: ${getMemoryInfo()}"
            configOverlay.visibility = View.VISIBLE
        }

        // Démarrer le service de maintien d'écran de manière sécurisée
        try {
            // Failures to start the service are only logged; the periodic check below tries again
            // every minute.
            val serviceIntent = Intent(this, ScreenOnService::class.java)
            // From API 26 a background-capable start must go through startForegroundService, which
            // obliges the service to call startForeground shortly after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
            Log.d(TAG, "Service de maintien d'écran démarré")
        } catch (e: Exception) {
            Log.e(TAG, "Erreur au démarrage du service: ${e.message}")
        }

        // Vérifier périodiquement si le service est toujours actif
        serviceCheckHandler.postDelayed(object : Runnable {
            override fun run() {
                // Runs first 60 seconds after onCreate and then every minute until onDestroy
                // removes it from serviceCheckHandler.
                if (!isServiceRunning(ScreenOnService::class.java)) {
                    Log.d(TAG, "Le service n'est pas en cours d'exécution, redémarrage...")
                    val serviceIntent = Intent(this@MainActivity, ScreenOnService::class.java)
                    // À partir d'Android 12 le système le refuse tant que l'activité est en arrière-plan
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent)
                        } else {
                            startService(serviceIntent)
                        }
                    } catch (e: IllegalStateException) {
                        // Only IllegalStateException is caught here, which is what the system
                        // throws when a foreground service start is not allowed from the
                        // background.
                        Log.e(TAG, "Redémarrage du service refusé: ${e.message}")
                    }
                }
                // Reposts this same runnable, making a repeating one-minute loop.
                serviceCheckHandler.postDelayed(this, 60000) // Vérifier chaque minute
            }
        }, 60000)

        // Pour maintenir les boutons cachés, appliquer périodiquement les flags d'UI
        uiHandler.postDelayed(object : Runnable {
            override fun run() {
                // Repeats every 5 seconds for the whole activity lifetime, starting 5 seconds
                // after onCreate.
                hideSystemBars()
                uiHandler.postDelayed(this, 5000)
            }
        }, 5000)

        // Démarrer la mise à jour automatique des données d'usage
        startDataUsageUpdates()
    }

    /**
     * Cache de manière sécurisée les barres système selon la version Android
     */
    @Suppress("DEPRECATION")
    private fun hideSystemBars() {
        // Called from onCreate, onResume and the 5-second loop; every failure is caught so the
        // repeating caller keeps running.
        try {
            // API 30 and later use the insets controller; if that throws, the legacy visibility
            // flags are applied as a fallback, which is also the only path below API 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // API 30+
                window.setDecorFitsSystemWindows(false)
                try {
                    window.insetsController?.let { controller ->
                        controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                        // Bars revealed by a swipe show only temporarily and hide again without
                        // user action.
                        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Erreur lors de la manipulation des insets: ${e.message}")
                    // Fallback à l'ancienne méthode en cas d'erreur
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                }
            } else {
                // API < 30
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        } catch (e: Exception) {
            // Any error while hiding the bars is logged and ignored.
            Log.e(TAG, "Erreur lors de la dissimulation des barres système: ${e.message}")
        }
    }

    /**
     * Vérifie si un service spécifique est en cours d'exécution
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        // Scans the running-services list and matches on fully qualified class name; any exception
        // makes it report false, which leads the periodic check to attempt a restart.
        try {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE places no cap on how many entries are returned.
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la vérification du service: ${e.message}")
        }
        return false
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun setupWebView() {
        // Sets the client that drives retries, the Chrome client that captures console errors, the
        // settings and the input listeners, then starts the first load; the clients are set before
        // loadWebContent so the first load is already tracked.
        webView = findViewById(R.id.webview)

        // Configurer le WebViewClient pour les callbacks
        val webViewClient = object : WebViewClient() {
            // Each page start clears both status flags and arms its own 30-second timeout on
            // handler.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "Début du chargement de la page: $url")
                isPageLoadedSuccessfully = false
                hasLoadFailed = false

                // Définir un timeout
                handler.postDelayed({
                    // After 30 seconds the timeout acts only if no successful finish has happened
                    // since; the URL falls back to currentUrl when the callback gave none.
                    if (!isPageLoadedSuccessfully) {
                        Log.d(TAG, "Timeout de chargement déclenché")
                        logError(ErrorEntry(
                            Date(),
                            "Timeout",
                            "Timeout lors du chargement de la page",
                            url ?: currentUrl
                        ))
                        // A timeout counts as one failure exactly like an HTTP or network error,
                        // consuming one retry.
                        handleLoadingFailure("Timeout lors du chargement de la page")
                    }
                }, TimeUnit.SECONDS.toMillis(30)) // 30 secondes timeout
            }

            // WebView also calls this for loads that failed; the early return keeps the flags
            // unset and the scheduled retry on handler in place.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "Fin du chargement de la page: $url")
                // WebView termine aussi un chargement en échec : la nouvelle tentative prévue reste
                if (hasLoadFailed) return
                // Only reached for a load with no recorded failure.
                isPageLoadedSuccessfully = true
                // Passing null removes every pending runnable and message on handler, which clears
                // all timeouts armed by earlier page starts as well as any queued retry.
                handler.removeCallbacksAndMessages(null) // Annuler tous les timeouts
                // A success restores the full budget of three retries for future failures.
                reloadAttempts = 0 // Réinitialiser le compteur de tentatives
            }

            // Reports HTTP error statuses for the page and for sub-resources alike; every one is
            // logged, but only the main page triggers a retry.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // A null request produces the text "null" here, which never matches currentUrl.
                val errorUrl = request?.url.toString()
                Log.e(TAG, "Erreur HTTP: ${errorResponse?.statusCode}, URL: $errorUrl")

                val errorEntry = ErrorEntry(
                    Date(),
                    "HTTP Erreur",
                    "Code: ${errorResponse?.statusCode}",
                    errorUrl
                )
                logError(errorEntry)

                if (errorUrl.trimEnd('/') == currentUrl.trimEnd('/')) {
                    handleLoadingFailure("Erreur HTTP ${errorResponse?.statusCode}")
                }
            }

            // Reports network-level failures such as unreachable hosts; like the HTTP case,
            // sub-resource failures are logged without a retry.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                val errorUrl = request?.url.toString()
                Log.e(TAG, "Erreur de chargement: ${error?.description}, Code: ${error?.errorCode}, URL: $errorUrl")

                val errorEntry = ErrorEntry(
                    Date(),
                    "WebView Erreur",
                    "Code: ${error?.errorCode}, Description: ${error?.description}",
                    errorUrl
                )
                logError(errorEntry)

                // Same main-page test as for HTTP errors, so a failed image or script never uses
                // up a retry.
                if (errorUrl.trimEnd('/') == currentUrl.trimEnd('/')) {
                    handleLoadingFailure("Erreur ${error?.errorCode}: ${error?.description}")
                }
            }
        }

        // Utiliser le wrapper de suivi de données
        webView.webViewClient = dataUsageTracker.createTrackingWebViewClient(webViewClient)

        // Ajouter un WebChromeClient pour intercepter les erreurs JavaScript
        webView.webChromeClient = object : WebChromeClient() {
            // Only console messages at ERROR level are logged; the entry records currentUrl rather
            // than the source file, which appears in the message text instead.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.let {
                    if (it.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        logError(ErrorEntry(
                            Date(),
                            "JavaScript Erreur",
                            "${it.message()} à la ligne ${it.lineNumber()} dans ${it.sourceId()}",
                            currentUrl
                        ))
                    }
                }
                // The default return leaves normal console handling unchanged.
                return super.onConsoleMessage(consoleMessage)
            }
        }

        val webSettings = webView.settings
        // The served page and the error page's reload timer both depend on JavaScript.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.databaseEnabled = true
        webSettings.allowFileAccess = true
        // Resources are cached or revalidated according to their HTTP headers.
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // Not attached directly: the generic motion listener below calls it for every mouse press
        // that is not a secondary click. It returns true only when it consumes the event as a
        // double click.
        val doubleClickListener = View.OnGenericMotionListener { _, event ->
            if ((event.source and InputDevice.SOURCE_MOUSE) != 0 &&
                event.action == MotionEvent.ACTION_BUTTON_PRESS) {

                // Si c'est un clic primaire (bouton 1)
                if (event.buttonState == MotionEvent.BUTTON_PRIMARY) {
                    // Example: a press at 1000 ms stores 1000; a second press at 1200 ms gives a
                    // gap of 200, under 300, and opens the overlay. A press at 1400 ms instead
                    // gives 400 and just becomes the new reference time.
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime < DOUBLE_CLICK_TIME) {
                        // Double-clic détecté
                        configOverlay.visibility = View.VISIBLE
                        true
                    } else {
                        lastClickTime = currentTime
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
        }

        // Permettre l'affichage de l'overlay par appui long à tout moment
        webView.setOnLongClickListener {
            // Returning true consumes the long press, so the page never sees it.
            configOverlay.visibility = View.VISIBLE
            true
        }

        // Ajouter un gestionnaire pour le clic droit, qui laisse les autres clics au double-clic
        webView.setOnGenericMotionListener { view, event ->
            if ((event.source and InputDevice.SOURCE_MOUSE) != 0 &&
                event.action == MotionEvent.ACTION_BUTTON_PRESS) {

                // Si c'est un clic secondaire (bouton 2)
                if (event.buttonState == MotionEvent.BUTTON_SECONDARY) {
                    // A right click opens the overlay and is consumed, so no context action
                    // reaches the page.
                    configOverlay.visibility = View.VISIBLE
                    true
                } else {
                    // Primary and other button presses fall through to the double-click detector,
                    // which decides whether they are consumed.
                    doubleClickListener.onGenericMotion(view, event)
                }
            } else {
                // Non-mouse events and other mouse actions are left to the WebView.
                false
            }
        }

        // First load of currentUrl; its outcome arrives through the client callbacks above.
        loadWebContent()
    }

    /**
     * Any lookup or listener failure is logged and leaves the rest of onCreate running.
     */
    private fun setupLogsOverlay() {
        try {
            // Initialiser les références aux vues
            logsOverlay = findViewById(R.id.logs_overlay)
            logsTextView = findViewById(R.id.logs_text_view)
            closeLogsButton = findViewById(R.id.close_logs_button)
            clearLogsButton = findViewById(R.id.clear_logs_button)
            showLogsButton = findViewById(R.id.show_logs_button)

            // Configurer les écouteurs de clic
            closeLogsButton.setOnClickListener {
                logsOverlay.visibility = View.GONE
            }

            clearLogsButton.setOnClickListener {
                // Clearing empties the in-memory list, redraws the empty view and deletes the log
                // file, so both stores stay in step.
                errorList.clear()
                updateLogsDisplay()
                deleteLogFile()
                Toast.makeText(this, "Logs effacés", Toast.LENGTH_SHORT).show()
            }

            showLogsButton.setOnClickListener {
                // The text is rebuilt at open time, so entries logged while the overlay was closed
                // still appear.
                updateLogsDisplay()
                logsOverlay.visibility = View.VISIBLE
            }

            // S'assurer que l'overlay est caché au début
            logsOverlay.visibility = View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la configuration de l'overlay des logs: ${e.message}")
        }
    }

    /**
     * Each reset button acts only on the tracker of the current mode; counters in the other
     * tracker are left as they are.
     */
    private fun setupDataUsageOverlay() {
        try {
            // Initialiser les références aux vues
            dataUsageOverlay = findViewById(R.id.data_usage_overlay)
            dataUsageTable = findViewById(R.id.data_usage_table)
            closeDataUsageButton = findViewById(R.id.close_data_usage_button)
            showDataUsageButton = findViewById(R.id.show_data_usage_button)
            resetDailyButton = findViewById(R.id.reset_daily_button)
            resetMonthlyButton = findViewById(R.id.reset_monthly_button)
            resetYearlyButton = findViewById(R.id.reset_yearly_button)
            resetTotalButton = findViewById(R.id.reset_total_button)

            val requestPermissionButton = findViewById<Button>(R.id.request_permission_button)
            // The same button is looked up again in updateDataUsageDisplay, which enables or
            // disables it according to the permission.
            val switchTrackerModeButton = findViewById<Button>(R.id.switch_tracker_mode_button)

            // Bouton pour demander la permission d'accès aux statistiques d'utilisation
            requestPermissionButton.setOnClickListener {
                // Asks for the permission only when it is missing; otherwise a toast reports it is
                // already granted.
                if (!realDataUsageTracker.hasUsageStatsPermission()) {
                    realDataUsageTracker.requestUsageStatsPermission(this)
                } else {
                    Toast.makeText(this, "Permission déjà accordée", Toast.LENGTH_SHORT).show()
                }
            }

            // Bouton pour basculer entre le mode de suivi réel et estimé
            switchTrackerModeButton.setOnClickListener {
                // Flipping the mode redraws at once; without the permission updateDataUsageDisplay
                // sets the flag back to false, but the button is disabled in that state anyway.
                isRealTrackerEnabled = !isRealTrackerEnabled
                updateDataUsageDisplay()
                val modeText = if (isRealTrackerEnabled) "Mode précis" else "Mode estimé"
                Toast.makeText(this, "Mode de suivi: $modeText", Toast.LENGTH_SHORT).show()
            }

            // Configurer les écouteurs de clic
            closeDataUsageButton.setOnClickListener {
                dataUsageOverlay.visibility = View.GONE
            }

            showDataUsageButton.setOnClickListener {
                // Without the permission a dialog is offered, and the overlay still opens in
                // estimated mode; with it and precise mode on, the system statistics are refreshed
                // before drawing.
                if (!realDataUsageTracker.hasUsageStatsPermission()) {
                    showPermissionDialog()
                } else if (isRealTrackerEnabled) {
                    realDataUsageTracker.updateStats()
                }
                updateDataUsageDisplay()
                dataUsageOverlay.visibility = View.VISIBLE
            }

            // Resets the daily counter in the tracker of the active mode, then redraws so the new
            // reset date appears.
            resetDailyButton.setOnClickListener {
                if (isRealTrackerEnabled) {
                    realDataUsageTracker.resetStats(RealDataUsageTracker.Period.DAILY)
                } else {
                    dataUsageTracker.resetCounter(DataUsageTracker.CounterType.DAILY)
                }
                updateDataUsageDisplay()
                Toast.makeText(this, "Compteur journalier réinitialisé", Toast.LENGTH_SHORT).show()
            }

            // Same pattern for the monthly counter.
            resetMonthlyButton.setOnClickListener {
                if (isRealTrackerEnabled) {
                    realDataUsageTracker.resetStats(RealDataUsageTracker.Period.MONTHLY)
                } else {
                    dataUsageTracker.resetCounter(DataUsageTracker.CounterType.MONTHLY)
                }
                updateDataUsageDisplay()
                Toast.makeText(this, "Compteur mensuel réinitialisé", Toast.LENGTH_SHORT).show()
            }

            // Same pattern for the yearly counter.
            resetYearlyButton.setOnClickListener {
                if (isRealTrackerEnabled) {
                    realDataUsageTracker.resetStats(RealDataUsageTracker.Period.YEARLY)
                } else {
                    dataUsageTracker.resetCounter(DataUsageTracker.CounterType.YEARLY)
                }
                updateDataUsageDisplay()
                Toast.makeText(this, "Compteur annuel réinitialisé", Toast.LENGTH_SHORT).show()
            }

            // Same pattern for the total counter, which has no reset-date field in the table.
            resetTotalButton.setOnClickListener {
                if (isRealTrackerEnabled) {
                    realDataUsageTracker.resetStats(RealDataUsageTracker.Period.TOTAL)
                } else {
                    dataUsageTracker.resetCounter(DataUsageTracker.CounterType.TOTAL)
                }
                updateDataUsageDisplay()
                Toast.makeText(this, "Compteur total réinitialisé", Toast.LENGTH_SHORT).show()
            }

            // Mettre à jour l'affichage initial
            updateDataUsageDisplay()

            // S'assurer que l'overlay est caché au début
            dataUsageOverlay.visibility = View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la configuration de l'overlay de données: ${e.message}")
        }
    }

    /**
     * The dialog does not block the overlay: it opens on top while the estimated table is already
     * visible behind it.
     */
    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permission requise")
            .setMessage("Pour un suivi précis de l'utilisation des données, l'application a besoin de la permission d'accès aux statistiques d'utilisation. Voulez-vous accorder cette permission maintenant?")
            .setPositiveButton("Oui") { _, _ ->
                realDataUsageTracker.requestUsageStatsPermission(this)
            }
            .setNegativeButton("Non") { dialog, _ ->
                dialog.dismiss()
                // Declining forces estimated mode and redraws the table.
                isRealTrackerEnabled = false
                updateDataUsageDisplay()
            }
            .show()
    }

    /**
     * Views are looked up on every call instead of being kept in fields; any failure, such as a
     * missing view, is logged and the table keeps its previous text.
     */
    private fun updateDataUsageDisplay() {
        try {
            // Trouver les TextViews pour les valeurs
            val dailyUsageValue = findViewById<TextView>(R.id.daily_usage_value)
            val monthlyUsageValue = findViewById<TextView>(R.id.monthly_usage_value)
            val yearlyUsageValue = findViewById<TextView>(R.id.yearly_usage_value)
            val totalUsageValue = findViewById<TextView>(R.id.total_usage_value)

            // Trouver les TextViews pour les dernières réinitialisations
            val dailyResetValue = findViewById<TextView>(R.id.daily_reset_value)
            val monthlyResetValue = findViewById<TextView>(R.id.monthly_reset_value)
            val yearlyResetValue = findViewById<TextView>(R.id.yearly_reset_value)

            // Trouver le TextView pour le mode de suivi
            val trackerModeText = findViewById<TextView>(R.id.tracker_mode_text)
            val switchTrackerModeButton = findViewById<Button>(R.id.switch_tracker_mode_button)

            // Mettre à jour le texte du mode de suivi
            if (realDataUsageTracker.hasUsageStatsPermission()) {
                trackerModeText.text = if (isRealTrackerEnabled) "Mode: Précis (API système)" else "Mode: Estimé (comptage interne)"
                switchTrackerModeButton.isEnabled = true
            } else {
                trackerModeText.text = "Mode: Estimé (permission requise pour le mode précis)"
                switchTrackerModeButton.isEnabled = false
                // Without the permission precise mode is turned off here, which also affects the
                // reset buttons' choice of tracker.
                isRealTrackerEnabled = false
            }

            // Mettre à jour les valeurs en fonction du mode de suivi
            if (isRealTrackerEnabled && realDataUsageTracker.hasUsageStatsPermission()) {
                // Mode précis (API système)
                val dailyData = realDataUsageTracker.getUsageData(RealDataUsageTracker.Period.DAILY)
                val monthlyData = realDataUsageTracker.getUsageData(RealDataUsageTracker.Period.MONTHLY)
                val yearlyData = realDataUsageTracker.getUsageData(RealDataUsageTracker.Period.YEARLY)
                val totalData = realDataUsageTracker.getUsageData(RealDataUsageTracker.Period.TOTAL)

                // Only the total of each period is shown.
                dailyUsageValue.text = realDataUsageTracker.formatBytes(dailyData.total)
                monthlyUsageValue.text = realDataUsageTracker.formatBytes(monthlyData.total)
                yearlyUsageValue.text = realDataUsageTracker.formatBytes(yearlyData.total)
                totalUsageValue.text = realDataUsageTracker.formatBytes(totalData.total)

                // Total usage has no reset-date field, so only three dates are drawn.
                dailyResetValue.text = realDataUsageTracker.formatDate(dailyData.lastReset)
                monthlyResetValue.text = realDataUsageTracker.formatDate(monthlyData.lastReset)
                yearlyResetValue.text = realDataUsageTracker.formatDate(yearlyData.lastReset)
            } else {
                // Mode estimé (comptage interne)
                dailyUsageValue.text = dataUsageTracker.formatBytes(dataUsageTracker.getDailyUsage())
                monthlyUsageValue.text = dataUsageTracker.formatBytes(dataUsageTracker.getMonthlyUsage())
                yearlyUsageValue.text = dataUsageTracker.formatBytes(dataUsageTracker.getYearlyUsage())
                totalUsageValue.text = dataUsageTracker.formatBytes(dataUsageTracker.getTotalUsage())

                dailyResetValue.text = dataUsageTracker.formatDate(dataUsageTracker.getLastDailyReset())
                monthlyResetValue.text = dataUsageTracker.formatDate(dataUsageTracker.getLastMonthlyReset())
                yearlyResetValue.text = dataUsageTracker.formatDate(dataUsageTracker.getLastYearlyReset())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la mise à jour de l'affichage des données: ${e.message}")
        }
    }

    /**
     * The first run is posted at once and then repeats every DATA_UPDATE_INTERVAL until onDestroy
     * removes it.
     */
    private fun startDataUsageUpdates() {
        dataUsageHandler.post(object : Runnable {
            override fun run() {
                // Reads dataUsageOverlay, which is why onCreate calls this only after
                // setupDataUsageOverlay.
                if (dataUsageOverlay.visibility == View.VISIBLE) {
                    updateDataUsageDisplay()
                }
                dataUsageHandler.postDelayed(this, DATA_UPDATE_INTERVAL)
            }
        })
    }

    /**
     * Reports JVM heap use, not system memory. Example: total 64 MB with 16 MB free gives 48 MB
     * used; with a 256 MB maximum the percentage is 48 * 100 / 256 = 18, as integer division drops
     * the fraction.
     */
    private fun getMemoryInfo(): String {
        val runtime = Runtime.getRuntime()
        val usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
        val maxMemory = runtime.maxMemory() / (1024 * 1024)
        return "$usedMemory MB / $maxMemory MB (${usedMemory * 100 / maxMemory}%)"
    }

    /**
     * Any exception is logged, shown in a toast and printed, and the overlay may then be only
     * partly set up.
     */
    private fun setupConfigOverlay() {
        try {
            // Initialiser les références aux vues
            configOverlay = findViewById(R.id.config_overlay)
            serverAddressField = findViewById(R.id.server_address)
            protocolGroup = findViewById(R.id.protocol_group)
            httpRadio = findViewById(R.id.radio_http)
            httpsRadio = findViewById(R.id.radio_https)
            saveButton = findViewById(R.id.save_button)
            cancelButton = findViewById(R.id.cancel_button)
            // Same views as in the other setup functions; assigning them again here has no effect
            // on their listeners.
            showLogsButton = findViewById(R.id.show_logs_button)
            showDataUsageButton = findViewById(R.id.show_data_usage_button)

            // Reads the same preferences as onCreate to fill the form with the stored values.
            val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val savedServerAddress = prefs.getString("server_address", "bus.transit.example") ?: "bus.transit.example"
            val useHttps = prefs.getBoolean("use_https", false)

            // Afficher la version de l'application
            val versionText: TextView = findViewById(R.id.version_text)
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            // longVersionCode exists from API 28; older versions widen the int versionCode to Long
            // so both branches share one type.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            versionText.text = "Version: $versionName (build $versionCode)"

            // Afficher les informations de mémoire
            val memoryUsageText: TextView = findViewById(R.id.memory_usage_text)

            // Memory use is computed when the form is set up and again whenever the overlay is
            // opened.
            memoryUsageText.text = "Mémoire: ${getMemoryInfo()}"

            // Configurer le bouton de configuration si présent
            val configTriggerButton = findViewById<Button>(R.id.config_trigger_button)
            // The safe call skips the listener if the layout has no such button; onCreate later
            // replaces this listener on the same button.
            configTriggerButton?.setOnClickListener {
                memoryUsageText.text = "Mémoire: ${getMemoryInfo()}"
                configOverlay.visibility = View.VISIBLE
            }

            // Restaurer les préférences sauvegardées
            serverAddressField.setText(savedServerAddress)
            if (useHttps) {
                httpsRadio.isChecked = true
            } else {
                httpRadio.isChecked = true
            }

            // Supprimer les écouteurs précédents s'ils existent
            saveButton.setOnClickListener(null)
            cancelButton.setOnClickListener(null)

            // Attacher les écouteurs après le prochain passage de la file des vues
            saveButton.post {
                saveButton.setOnClickListener {
                    Log.d(TAG, "Bouton Enregistrer cliqué")
                    // Surrounding spaces are trimmed, so "  host.local " is stored as
                    // "host.local".
                    val serverAddr = serverAddressField.text.toString().trim()
                    val newUseHttps = httpsRadio.isChecked

                    // An address that is empty after trimming is rejected with a toast, and
                    // nothing is saved.
                    if (serverAddr.isNotEmpty()) {
                        val editor = prefs.edit()
                        editor.putString("server_address", serverAddr)
                        editor.putBoolean("use_https", newUseHttps)
                        // apply writes asynchronously; the in-memory preferences already hold the
                        // new values when loadWebContent runs.
                        editor.apply()

                        // Mettre à jour l'URL et recharger
                        val protocol = if (newUseHttps) "https://" else "http://"
                        currentUrl = protocol + serverAddr
                        loadWebContent()
                        configOverlay.visibility = View.GONE
                        Toast.makeText(applicationContext, "Configuration enregistrée", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "Veuillez entrer une adresse de serveur valide", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            cancelButton.post {
                cancelButton.setOnClickListener {
                    Log.d(TAG, "Bouton Annuler cliqué")
                    configOverlay.visibility = View.GONE
                }
            }

            // The overlay starts hidden; only user actions show it.
            configOverlay.visibility = View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la configuration de l'overlay: ${e.message}")
            Toast.makeText(this, "Erreur lors de la configuration des options: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Only exceptions thrown by loadUrl itself land here, and they go straight to the error page
     * without a retry; network and HTTP failures arrive later through the client callbacks.
     */
    private fun loadWebContent() {
        try {
            Log.d(TAG, "Chargement de l'URL: $currentUrl")

            // Charger directement l'URL du serveur
            webView.loadUrl(currentUrl)
        } catch (e: Exception) {
            Log.e(TAG, "Exception lors du chargement de l'URL", e)
            logError(ErrorEntry(
                Date(),
                "Exception",
                e.message ?: "Exception inconnue",
                currentUrl
            ))
            displayErrorPage("Erreur: ${e.message}")
        }
    }

    /**
     * Called from the timeout, HTTP-error and network-error paths, and each call uses one attempt
     * whichever path made it.
     */
    private fun handleLoadingFailure(errorMessage: String) {
        Log.e(TAG, "Échec de chargement: $errorMessage")
        // Marks the current load as failed so the onPageFinished that WebView still sends for it
        // keeps the scheduled retry on handler.
        hasLoadFailed = true

        // Tenter de recharger automatiquement
        if (reloadAttempts < MAX_RELOAD_ATTEMPTS) {
            // Trace: attempts go 0 to 1, 1 to 2 and 2 to 3, each scheduling a reload; when a call
            // finds 3, the error page is shown instead.
            reloadAttempts++
            Log.d(TAG, "Tentative de rechargement automatique: $reloadAttempts/$MAX_RELOAD_ATTEMPTS")

            // Attendre 3 secondes avant de recharger
            handler.postDelayed({
                // The retry reloads currentUrl as it is when the runnable runs, so a save during
                // the 3-second wait changes the retried address.
                loadWebContent()
            }, 3000)
        } else {
            // Afficher une page d'erreur après plusieurs échecs
            displayErrorPage(errorMessage)
        }
    }

    /**
     * Shows a local page describing the failure; currentUrl is left unchanged, so any later
     * loadWebContent returns to the server.
     */
    private fun displayErrorPage(errorMessage: String) {
        // The label depends only on the scheme prefix of currentUrl.
        val protocol = if (currentUrl.startsWith("https://")) "HTTPS" else "HTTP"
        // The title, URL and error text are inserted into the HTML as they are. The page's own
        // script reloads it after 30 seconds.
        val htmlError = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1">
                <title>$PAGE_TITLE</title>
                <style>
                    body {
                        font-family: Arial, sans-serif;
                        text-align: center;
                        padding: 40px;
                        background-color: #f8f9fa;
                        color: #333;
                    }
                    .container {
                        background-color: white;
                        border-radius: 8px;
                        padding: 20px;
                        box-shadow: 0 4px 8px rgba(0,0,0,0.1);
                        max-width: 600px;
                        margin: 0 auto;
                    }
                    h1 {
                        color: #e74c3c;
                        margin-bottom: 20px;
                    }
                    h2 {
                        color: #2c3e50;
                        margin-bottom: 15px;
                    }
                    p {
                        color: #555;
                        line-height: 1.6;
                        margin-bottom: 15px;
                    }
                    .info {
                        background-color: #f8f9fa;
                        border-left: 4px solid #3498db;
                        padding: 12px;
                        margin: 20px 0;
                        text-align: left;
                    }
                    .reload-btn {
                        background-color: #3498db;
                        color: white;
                        border: none;
                        padding: 12px 24px;
                        border-radius: 4px;
                        cursor: pointer;
                        font-size: 16px;
                        margin-top: 20px;
                        transition: background-color 0.3s;
                    }
                    .reload-btn:hover {
                        background-color: #2980b9;
                    }
                </style>
            </head>
            <body>
                <div class="container">
                    <h2>$PAGE_TITLE</h2>
                    <h1>Problème de connexion</h1>
                    <p>Impossible de charger le contenu demandé.</p>

                    <div class="info">
                        <p><strong>Détails techniques:</strong></p>
                        <p>URL: $currentUrl</p>
                        <p>Protocole: $protocol</p>
                        <p>Type de connexion: WiFi</p>
                        <p>Erreur: $errorMessage</p>
                    </div>

                    <p>Vérifiez votre connexion réseau et réessayez.</p>
                    <button class="reload-btn" onclick="window.location.reload()">Recharger</button>
                </div>

                <script>
                    // Définir le titre de la page
                    document.title = "$PAGE_TITLE";

                    // Tenter de recharger automatiquement après 30 secondes
                    setTimeout(() => {
                        window.location.reload();
                    }, 30000);
                </script>
            </body>
            </html>
        """.trimIndent()

        // The page is loaded from a string with no base URL, replacing whatever the WebView was
        // showing.
        webView.loadDataWithBaseURL(null, htmlError, "text/html", "UTF-8", null)
    }

    /**
     * Every error, whatever its source, goes through here to both the in-memory list and the file.
     */
    private fun logError(errorEntry: ErrorEntry) {
        // Ajouter à la liste en mémoire
        errorList.add(errorEntry)

        // Limiter la taille de la liste
        if (errorList.size > 100) {
            // At most 100 entries are kept: adding a 101st removes the oldest one. The file is not
            // trimmed.
            errorList.removeAt(0)
        }

        // Écrire dans un fichier
        writeErrorToFile(errorEntry)

        // Mettre à jour l'affichage si l'overlay de logs est visible
        if (logsOverlay.visibility == View.VISIBLE) {
            // The open overlay is redrawn at once; when closed, it is rebuilt on its next opening.
            updateLogsDisplay()
        }
    }

    /**
     * Builds the text newest first from errorList, with a placeholder line when the list is empty.
     */
    private fun updateLogsDisplay() {
        val sb = StringBuilder()
        // A new formatter is made on each call with the device locale; it is used only on the main
        // thread.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())

        // reversed works on a copy, so the list itself keeps its oldest-first order, which the cap
        // in logError relies on.
        errorList.reversed().forEach { entry ->
            sb.append("-----------------------------------\n")
            sb.append("[${dateFormat.format(entry.timestamp)}]\n")
            sb.append("Type: ${entry.type}\n")
            sb.append("URL: ${entry.url}\n")
            sb.append("Message: ${entry.message}\n")
            sb.append("-----------------------------------\n\n")
        }

        // Placeholder text shown when no entry exists, for example just after the clear button.
        if (errorList.isEmpty()) {
            sb.append("Aucune erreur enregistrée.")
        }

        logsTextView.text = sb.toString()
    }

    /**
     * Appends one line per entry under the app's private files directory; only IOException is
     * caught, so the in-memory entry is kept even when the write fails.
     */
    private fun writeErrorToFile(errorEntry: ErrorEntry) {
        try {
            val logsDir = File(filesDir, "logs")
            if (!logsDir.exists()) {
                // Creates the logs directory on first use.
                logsDir.mkdirs()
            }

            val logFile = File(logsDir, "webview_errors.log")

            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // Each line looks like "[yyyy-MM-dd HH:mm:ss] Type: message (URL: url)" followed by a
            // newline.
            val logText = "[${dateFormat.format(errorEntry.timestamp)}] ${errorEntry.type}: ${errorEntry.message} (URL: ${errorEntry.url})\n"

            // Opening in append mode keeps earlier lines; use closes the stream even if the write
            // throws.
            FileOutputStream(logFile, true).use {
                it.write(logText.toByteArray())
            }
        } catch (e: IOException) {
            Log.e(TAG, "Erreur lors de l'écriture dans le fichier de log", e)
        }
    }

    /**
     * Must point to the same path writeErrorToFile writes to, logs/webview_errors.log under
     * filesDir.
     */
    private fun deleteLogFile() {
        try {
            val logFile = File(filesDir, "logs/webview_errors.log")
            if (logFile.exists()) {
                logFile.delete()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la suppression du fichier de log", e)
        }
    }

    /**
     * Back closes the topmost open overlay first, in the order data usage, logs, settings; then it
     * walks the WebView history, and only then falls back to the default behaviour.
     */
    override fun onBackPressed() {
        // Si l'overlay d'usage des données est visible, le cacher au lieu de quitter l'activité
        if (dataUsageOverlay.visibility == View.VISIBLE) {
            dataUsageOverlay.visibility = View.GONE
        } else if (logsOverlay.visibility == View.VISIBLE) {
            logsOverlay.visibility = View.GONE
        } else if (configOverlay.visibility == View.VISIBLE) {
            configOverlay.visibility = View.GONE
        } else if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs after onCreate and after every return to the foreground.
     */
    override fun onResume() {
        super.onResume()

        // Masquer les barres de système à nouveau (important après une mise en pause)
        hideSystemBars()

        // Assurer que le WakeLock est actif
        try {
            wakeLock?.let {
                // Renews the wake lock if its 30-minute timeout has expired while the activity was
                // in the background.
                if (!it.isHeld) {
                    it.acquire(30 * 60 * 1000L) // 30 minutes
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la réactivation du WakeLock: ${e.message}")
        }

        // Réactiver luminosité maximale de manière sécurisée
        try {
            // Brightness is forced to maximum again in case it was changed while paused.
            val params = window.attributes
            params.screenBrightness = 1.0f
            window.attributes = params
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors du réglage de la luminosité: ${e.message}")
        }

        // Recharger si nécessaire
        if (!isPageLoadedSuccessfully) {
            // Reloads whenever the last load did not finish successfully, for example after a
            // timeout or while the error page is shown.
            loadWebContent()
        }
    }

    /**
     * The wake lock is deliberately kept held while paused.
     */
    override fun onPause() {
        super.onPause()

        // Ne pas libérer le WakeLock en pause - maintenir l'écran allumé

        try {
            // Effacer le cache WebView sans détruire la session
            webView.clearCache(false)
        } catch (e: Exception) {
            // Passing false clears only the in-memory cache and keeps disk cache files, so cookies
            // and storage survive a pause.
            Log.e(TAG, "Erreur lors de la libération du cache: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            // Assurer un nettoyage complet lors de la destruction
            webView.clearCache(true)
            // Clearing happens before destroy because no WebView call is allowed after destroy.
            webView.clearHistory()
            // Clears disk cache files too, then releases the WebView.
            webView.destroy()
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors du nettoyage complet de la WebView: ${e.message}")
        }

        try {
            // Libérer le WakeLock de manière sécurisée
            wakeLock?.let {
                if (it.isHeld) {
                    // Releases only a lock still held, because releasing an unheld lock throws.
                    it.release()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la libération du WakeLock: ${e.message}")
        }

        // Arrêter les mises à jour de données et les vérifications périodiques
        dataUsageHandler.removeCallbacksAndMessages(null)
        // Stops the data refresh, service check and bar-hiding loops; otherwise they would keep
        // reposting themselves and touch destroyed views.
        serviceCheckHandler.removeCallbacksAndMessages(null)
        uiHandler.removeCallbacksAndMessages(null)

        // The base class is called last, after all cleanup.
        super.onDestroy()
    }
}
