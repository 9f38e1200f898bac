/*
 * Checks what happens when the home's tap on a clone reaches the launch manager ASM, and that a
 * tap on a suggested app is reported. The helper tap does what the home does: it records the tap
 * with ASM.startGame, launches through a new ASM with the launch flag off, then drains the main
 * looper and returns the intent that was started, if any. The tests set up the package manager so
 * an app is present or missing and check the started intent, the uid it carries and the red point.
 * The last test runs under AgreedApp and reads the events that AppLog recorded.
 */
package com.syretix.weif.app.platforms

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.bytedance.applog.AppLog
import com.syretix.weif.AgreedApp
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.server.Backend
import com.syretix.weif.statistic.StatisticUtil
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The home's tap on a clone, handed to the launch manager, and on a suggested app. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A new home for each test, since JUnit makes a new instance per test.
     */
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** As the home does: the tap is recorded, then the clone is launched. */
    private fun tap(clone: AppInfo): Intent? {
        ASM.startGame(home, clone)
        val manager = ASM(home)
        // The flag is set before launch is called.
        manager.setLaunchFlag(false)
        manager.launch(home, clone)
        shadowOf(Looper.getMainLooper()).idle()
        // null when the launch started nothing.
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun launchStartsTheAppThroughTheEngineUnderTheClonesUid() {
        val game = ComponentName("com.example.game", "com.example.game.Main")
        // A launcher activity for the package, so the launch can find the app's entry point.
        shadowOf(home.packageManager).apply {
            addActivityIfNotPresent(game)
            addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val clone = AppInfo("com.example.game", 0)
        // The red point is shown before the first launch and is gone after the tap.
        assertTrue(ASM.needShowRedPoint(home, clone))
        val started = tap(clone)!!
        assertEquals(game, started.component)
        // The clone's uid 0 travels in EXTRA_UID; the default -1 would mean the extra is missing.
        assertEquals(0, started.getIntExtra(Intent.EXTRA_UID, -1))
        assertFalse(ASM.needShowRedPoint(home, clone))
    }

    @Test
    fun launchOfAnAppNotOnTheDeviceStopsAtTheLaunchCheck() {
        // With no activity registered for the package, nothing is started.
        assertNull(tap(AppInfo("com.example.missing", 0)))
        // The engine was not even asked to start it.
        assertTrue(ShadowLog.getLogsForTag("AppRepairHelper").isEmpty())
    }

    @Test
    @Config(application = AgreedApp::class)
    fun tapOnASuggestedAppIsReportedToBi() {
        StatisticUtil.reportClick(home, "com.example.game", 0)
        // Each recorded event reads "name params", so the prefix gives the event and the contains
        // check finds the package in its parameters.
        assertTrue(AppLog.getEvents().any { it.startsWith("da_click") && it.contains("com.example.game") })
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
