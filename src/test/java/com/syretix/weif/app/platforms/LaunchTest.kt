package com.syretix.weif.app.platforms

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.server.Backend
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The home's launch of a tapped clone through the launch manager. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun launch(pkg: String): Intent? {
        val manager = ASM(home)
        manager.setLaunchFlag(false)
        manager.launch(home, AppInfo(pkg, 0))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun launchStartsTheAppThroughTheEngineUnderTheClonesUid() {
        val game = ComponentName("com.example.game", "com.example.game.Main")
        shadowOf(home.packageManager).apply {
            addActivityIfNotPresent(game)
            addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val started = launch("com.example.game")!!
        assertEquals(game, started.component)
        assertEquals(0, started.getIntExtra(Intent.EXTRA_UID, -1))
    }

    @Test
    fun launchOfAnAppNotOnTheDeviceStopsAtTheLaunchCheck() {
        assertNull(launch("com.example.missing"))
        // The engine was not even asked to start it.
        assertTrue(ShadowLog.getLogsForTag("AppRepairHelper").isEmpty())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
