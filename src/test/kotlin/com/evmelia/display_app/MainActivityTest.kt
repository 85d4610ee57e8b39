package com.evmelia.display_app

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.isVisible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun startFindsEveryViewWithOverlaysHiddenAndShowsManifestVersion() {
        val activity = launch().get()
        for (field in R.id::class.java.fields) {
            assertNotNull(field.name, activity.findViewById<View>(field.getInt(null)))
        }
        for (overlay in listOf(R.id.config_overlay, R.id.logs_overlay, R.id.data_usage_overlay)) {
            assertFalse(activity.isVisible(overlay))
        }
        assertEquals("http://bus.transit.example", shadowOf(activity.webView).lastLoadedUrl)

        activity.click(R.id.config_trigger_button)
        assertTrue(activity.isVisible(R.id.config_overlay))
        assertEquals("Version: 1.0 (build 1)", activity.text(R.id.version_text))
        assertTrue(activity.text(R.id.memory_usage_text).startsWith("Mémoire: "))
    }

    @Test
    fun configOverlayOpensFromButtonLongPressAndRightClick() {
        val activity = launch().get()
        val rightClick = MotionEvent.obtain(
            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_BUTTON_PRESS, 1,
            arrayOf(MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_MOUSE }),
            arrayOf(MotionEvent.PointerCoords()), 0, MotionEvent.BUTTON_SECONDARY, 1f, 1f, 0, 0,
            InputDevice.SOURCE_MOUSE, 0
        )
        val longPress = View::class.java.getDeclaredMethod(
            "performLongClickInternal", Float::class.java, Float::class.java
        ).apply { isAccessible = true }
        val openers = listOf<() -> Unit>(
            { activity.click(R.id.config_trigger_button) },
            // Sans moteur, la WebView de Robolectric ne rend pas l'appui long à View : on l'y mène
            { longPress.invoke(activity.webView, 0f, 0f) },
            { activity.webView.dispatchGenericMotionEvent(rightClick) }
        )
        for (open in openers) {
            open()
            assertTrue(activity.isVisible(R.id.config_overlay))
            activity.click(R.id.cancel_button)
            assertFalse(activity.isVisible(R.id.config_overlay))
        }
    }

    @Test
    fun saveStoresServerAndLoadsItAgainAtNextLaunch() {
        val activity = launch().get()
        activity.click(R.id.config_trigger_button)
        val address = activity.findViewById<EditText>(R.id.server_address)

        address.setText("  ")
        activity.click(R.id.save_button)
        assertEquals("Veuillez entrer une adresse de serveur valide", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isVisible(R.id.config_overlay))

        address.setText("board.example")
        activity.findViewById<RadioButton>(R.id.radio_https).isChecked = true
        activity.click(R.id.save_button)
        val prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        assertEquals("board.example", prefs.getString("server_address", null))
        assertTrue(prefs.getBoolean("use_https", false))
        assertEquals("https://board.example", shadowOf(activity.webView).lastLoadedUrl)
        assertFalse(activity.isVisible(R.id.config_overlay))

        assertEquals("https://board.example", shadowOf(launch().get().webView).lastLoadedUrl)
    }

    @Test
    fun backKeyClosesOverlaysThenGoesBackThenLeaves() {
        val activity = launch().get()
        fun back() {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        activity.click(R.id.config_trigger_button)
        activity.click(R.id.show_logs_button)
        activity.click(R.id.show_data_usage_button)
        for (overlay in listOf(R.id.data_usage_overlay, R.id.logs_overlay, R.id.config_overlay)) {
            assertTrue(activity.isVisible(overlay))
            back()
            assertFalse(activity.isVisible(overlay))
        }
        shadowOf(activity.webView).setCanGoBack(true)
        back()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(activity.webView).setCanGoBack(false)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun minuteCheckRestartsScreenOnServiceOnlyWhenGone() {
        launch()
        val shadowApp = shadowOf(app)
        assertEquals(ScreenOnService::class.java.name, shadowApp.nextStartedService.component?.className)

        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        activityManager.setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, ScreenOnService::class.java)
        }))
        idle(Duration.ofMinutes(1))
        assertNull(shadowApp.nextStartedService)

        activityManager.setServices(emptyList())
        idle(Duration.ofMinutes(1))
        assertEquals(ScreenOnService::class.java.name, shadowApp.nextStartedService.component?.className)
    }

    @Test
    fun resumeAfterFailedLoadReloadsThePage() {
        val controller = launch()
        controller.get().webView.loadUrl("about:blank")
        controller.pause().resume()
        assertEquals("http://bus.transit.example", shadowOf(controller.get().webView).lastLoadedUrl)
    }
}
