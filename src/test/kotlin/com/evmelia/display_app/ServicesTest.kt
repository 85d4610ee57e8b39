package com.evmelia.display_app

import android.app.ActivityManager
import android.app.Notification
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun screenOnServiceRunsInForegroundHoldsScreenAndStartsWatchdog() {
        val controller = Robolectric.buildService(ScreenOnService::class.java).create()
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        assertEquals(AppMonitorService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))

        controller.destroy()
        assertFalse(wakeLock.isHeld)
    }

    @Test
    fun watchdogRestartsWhatIsGoneAndItselfWhenDestroyed() {
        val shadowApp = shadowOf(app)
        val controller = Robolectric.buildService(AppMonitorService::class.java).create()
        idle()
        assertEquals(ScreenOnService::class.java.name, shadowApp.nextStartedService.component?.className)
        val restarted = shadowApp.nextStartedActivity
        assertEquals(MainActivity::class.java.name, restarted.component?.className)
        assertTrue(restarted.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        activityManager.setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            baseActivity = ComponentName(app, MainActivity::class.java)
        }))
        activityManager.setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, ScreenOnService::class.java)
        }))
        idle(java.time.Duration.ofMinutes(15))
        assertNull(shadowApp.nextStartedService)
        assertNull(shadowApp.nextStartedActivity)

        controller.destroy()
        assertEquals(AppMonitorService::class.java.name, shadowApp.nextStartedService.component?.className)
    }
}
