package com.evmelia.display_app

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Les trackers sont des singletons : chaque test repart d'une instance neuve. */
fun resetTrackers() {
    for (tracker in listOf(DataUsageTracker::class.java, RealDataUsageTracker::class.java)) {
        tracker.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}

fun launch(): ActivityController<MainActivity> {
    resetTrackers()
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
}

fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

fun MainActivity.click(id: Int) {
    findViewById<android.view.View>(id).performClick()
    idle()
}

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

val MainActivity.webView: WebView get() = findViewById(R.id.webview)

/** Le client installé par MainActivity sur sa WebView. */
val MainActivity.client: WebViewClient get() = shadowOf(webView).webViewClient

fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
