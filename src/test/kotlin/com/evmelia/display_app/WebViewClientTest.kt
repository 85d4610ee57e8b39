package com.evmelia.display_app

import android.webkit.ConsoleMessage
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewClientTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val logFile get() = File(app.filesDir, "logs/webview_errors.log")
    private val mainUrl = "http://bus.transit.example"

    private fun MainActivity.httpError(url: String) =
        client.onReceivedHttpError(webView, request(url), WebResourceResponse("text/html", "UTF-8", 503, "Indisponible", null, null))

    @Test
    fun pageLoadCountsItsBytesAndMarksThePageLoadedEvenAfterAFailure() {
        val controller = launch()
        val activity = controller.get()
        val tracker = DataUsageTracker.getInstance(app)
        val before = tracker.getDailyUsage()

        // Un échec précédent n'empêche pas le chargement suivant d'aboutir
        activity.httpError(mainUrl)
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks()
        activity.webView.loadUrl(mainUrl)
        idle()
        // En-têtes (512) puis page complète (10240)
        assertEquals(before + 512 + 10240, tracker.getDailyUsage())

        activity.webView.loadUrl("about:blank")
        controller.pause().resume()
        assertEquals("about:blank", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun mainPageHttpErrorIsLoggedRetriedThriceThenReplacedByErrorPage() {
        val activity = launch().get()
        for (attempt in 1..3) {
            // WebView rapporte l'adresse avec une barre finale, puis termine quand même le chargement
            activity.httpError("$mainUrl/")
            activity.client.onPageFinished(activity.webView, "$mainUrl/")
            activity.webView.loadUrl("about:blank")
            idle(Duration.ofSeconds(2))
            assertEquals("about:blank", shadowOf(activity.webView).lastLoadedUrl)
            idle(Duration.ofSeconds(1))
            assertEquals(mainUrl, shadowOf(activity.webView).lastLoadedUrl)
        }
        activity.httpError("$mainUrl/")
        val errorPage = shadowOf(activity.webView).lastLoadDataWithBaseURL.data
        assertTrue(errorPage.contains("URL: $mainUrl"))
        assertTrue(errorPage.contains("Protocole: HTTP"))
        assertTrue(errorPage.contains("Erreur: Erreur HTTP 503"))

        assertEquals(4, logFile.readLines().size)
        assertTrue(logFile.readLines().all { it.endsWith("HTTP Erreur: Code: 503 (URL: $mainUrl/)") })
        activity.click(R.id.show_logs_button)
        assertEquals(4, Regex("Type: HTTP Erreur").findAll(activity.text(R.id.logs_text_view)).count())
    }

    @Test
    fun logsOverlayListsNewestFirstKeepsLastHundredAndClears() {
        val activity = launch().get()
        activity.click(R.id.show_logs_button)
        assertEquals("Aucune erreur enregistrée.", activity.text(R.id.logs_text_view))

        activity.httpError("$mainUrl/icon.png")
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        activity.client.onReceivedError(activity.webView, request("$mainUrl/api"), error)
        shadowOf(activity.webView).webChromeClient.onConsoleMessage(
            ConsoleMessage("boom", "app.js", 12, ConsoleMessage.MessageLevel.ERROR)
        )
        val shown = activity.text(R.id.logs_text_view)
        val order = listOf("JavaScript Erreur", "WebView Erreur", "HTTP Erreur").map { shown.indexOf("Type: $it") }
        assertTrue(order.toString(), order[0] in 0 until order[1] && order[1] < order[2])
        assertTrue(shown.contains("Message: boom à la ligne 12 dans app.js"))
        // Une erreur d'une autre URL que la page n'entraîne aucun rechargement
        assertEquals(mainUrl, shadowOf(activity.webView).lastLoadedUrl)

        repeat(100) { activity.httpError("$mainUrl/$it.css") }
        val kept = activity.text(R.id.logs_text_view)
        assertEquals(100, Regex("Type: ").findAll(kept).count())
        assertFalse(kept.contains("JavaScript Erreur"))
        assertEquals(103, logFile.readLines().size)

        activity.click(R.id.clear_logs_button)
        assertEquals("Aucune erreur enregistrée.", activity.text(R.id.logs_text_view))
        assertFalse(logFile.exists())
    }
}
