/*
 * Démarrage de l'application dans son hôte ici, Robolectric : comme le lanceur d'Android, il
 * démarre l'activité de lancement du manifeste (MainActivity), avec le remplaçant des statistiques
 * réseau de stubs/ installé, puis affiche ce que montre l'écran.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.evmelia.display_app

import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.evmelia.display_app.stubs.RecordedNetworkStatsManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE, RecordedNetworkStatsManager(app))
        // Null when no activity is declared as launcher in the manifest; the run then stops here.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launchIntent).setup().get()
        // Runs tasks posted to the main thread during setup, so the screen read below reflects
        // them.
        shadowOf(Looper.getMainLooper()).idle()

        println("Activité lancée : ${launchIntent.component?.className}")
        println("Page chargée : ${shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl}")
        val overlays = mapOf(
            R.id.config_overlay to "configuration",
            R.id.logs_overlay to "logs",
            R.id.data_usage_overlay to "consommation de données"
        ).filterKeys { activity.findViewById<View>(it).visibility == View.VISIBLE }.values
        println("Overlay ouvert : ${overlays.ifEmpty { listOf("aucun") }.joinToString()}")
        println("Service démarré : ${shadowOf(app).nextStartedService?.component?.className}")
    }
}
