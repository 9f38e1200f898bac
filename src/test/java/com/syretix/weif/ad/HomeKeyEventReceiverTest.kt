/*
 * Sends ACTION_CLOSE_SYSTEM_DIALOGS with different reasons to the receiver that AgreedApp's start
 * registers. It then counts the app's own "<package>.homekey.pressed" broadcasts. A homekey press
 * must set AppState.homeKeyPressed and isHome in permissionSp and be announced once. A second
 * homekey right after it is dropped while recentapps is announced, and after a 600 ms real-time
 * sleep homekey is announced again.
 */
package com.syretix.weif.ad

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.syretix.weif.AgreedApp
import com.syretix.weif.AppState
import com.syretix.weif.server.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The receiver that the app start registers gets the system's close-dialogs broadcast. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AgreedApp::class)
class HomeKeyEventReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun closeSystemDialogs(reason: String) {
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
        // Idles so the receiver has run before any counts or flags are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts every broadcast the app has sent with this action since the test began.
     */
    private fun announced() = shadowOf(app).broadcastIntents.count { it.action == "${app.packageName}.homekey.pressed" }

    @Test
    fun homeKeyIsMarkedAndAnnouncedARepeatWithin500msIsDroppedRecentsIsNot() {
        closeSystemDialogs("homekey")
        assertTrue(AppState.homeKeyPressed)
        assertTrue(app.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).getBoolean("isHome", false))
        assertEquals(1, announced())

        closeSystemDialogs("homekey")
        // The same reason sent again at once: the count stays at 1.
        assertEquals(1, announced())
        closeSystemDialogs("recentapps")
        // A different reason is announced: the count is 2.
        assertEquals(2, announced())
        // The receiver reads the machine's clock.
        Thread.sleep(600)
        closeSystemDialogs("homekey")
        // After the sleep a homekey press counts again: 3 in all.
        assertEquals(3, announced())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
