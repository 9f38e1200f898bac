/*
 * Follows MainActivity through a home press under AgreedApp, whose start installs the home-key
 * receiver with its lifecycle tracking. Each phase checks the same state in three ways: whether
 * HomeKeyEventReceiver sees a resumed activity, whether it says home is in the foreground, and
 * what a new BI event reports. After leaving and coming back, the home screen must start
 * SplashAdActivity. With no ad, the splash screen finishes at once, and the home screen resumes as
 * the foreground without starting a second splash.
 */
package com.syretix.weif.ad

import android.content.Intent
import android.os.Looper
import com.bytedance.applog.AppLog
import com.example.bytedancebi.BiReport
import com.syretix.weif.AgreedApp
import com.syretix.weif.R
import com.syretix.weif.server.Backend
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home-key handler's lifecycle tracking, which the app start installs with the receiver. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AgreedApp::class)
class HomeAdTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Whether a BI event sent now says that the home screen is in the foreground. */
    private fun reportedForeground(): Boolean {
        // Sends one event named "t", so the newest AppLog entry carries the current foreground
        // flag.
        BiReport.create().apply("t")
        // Matches the JSON text, so the flag must be exactly true.
        return AppLog.getEvents().last().contains("\"da_app_is_foreground\":true")
    }

    @Test
    fun afterHomeTheHomeScreenComesBackThroughTheNoAdSplashAndStaysUsable() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Idles so any work queued during setup has run before the receiver's state is read.
        idle()
        assertTrue(HomeKeyEventReceiver.hasResumedActivity())
        assertTrue(HomeKeyEventReceiver.checkHomeInForeground())
        assertTrue(reportedForeground())

        // The homekey broadcast comes before pause and stop, the same order as a real press
        // followed by the activity leaving.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        controller.pause().stop()
        idle()
        assertFalse(HomeKeyEventReceiver.hasResumedActivity())
        assertFalse(HomeKeyEventReceiver.checkHomeInForeground())
        assertFalse(reportedForeground())

        // Returning after the home press must make the home screen start the splash screen.
        controller.restart().resume()
        idle()
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(SplashAdActivity::class.java.name, shown.component!!.className)
        // checkHomeAd is false once the splash has been started, and the later resume starts
        // nothing.
        assertFalse(HomeKeyEventReceiver.checkHomeAd)

        // The splash screen has no ad: it closes at once and the home screen is back on top.
        controller.pause()
        // The splash screen is built from the exact intent the home screen sent.
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java, shown).setup().get()
        assertTrue(splash.isFinishing)
        controller.resume()
        idle()
        // No second start after coming back from the splash screen.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(HomeKeyEventReceiver.checkHomeInForeground())
        assertNotNull(main.findViewById(R.id.container))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once for the class, before the first test.
            Backend.start()
        }
    }
}
