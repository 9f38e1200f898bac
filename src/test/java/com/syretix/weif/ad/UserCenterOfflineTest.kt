/*
 * Points weif.server at a local port where nothing listens, then opens the Mine tab through
 * openMine. Opening the tab must give the server_exception toast, and the update row must give
 * network_error_retry. The second test taps update and destroys the screen before the request
 * fails, and the toast must still appear.
 */
package com.syretix.weif.ad

import android.view.View
import com.syretix.weif.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

/** The Mine tab when its server can't be reached. */
@RunWith(RobolectricTestRunner::class)
class UserCenterOfflineTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withTheServerUnreachableTheCouponsAndTheUpdateCheckSaySo() {
        // Opening the tab alone leads to the first failure toast.
        val mine = openMine(app).get()
        waitForToast(app.getString(R.string.server_exception))
        mine.tap(R.id.rl_update)
        waitForToast(app.getString(R.string.network_error_retry))
    }

    @Test
    fun anUpdateCheckThatFailsAfterTheUserLeftStillSaysSo() {
        val controller = openMine(app)
        Thread.sleep(310)
        controller.get().findViewById<View>(R.id.rl_update).performClick()
        // The screen is paused, stopped and destroyed before the failed reply comes in, yet the
        // toast must still show.
        controller.pause().stop().destroy()
        waitForToast(app.getString(R.string.network_error_retry))
    }

    companion object {
        /** The backend's address, where nothing listens. */
        @BeforeClass
        @JvmStatic
        fun noServer() {
            // Binding port 0 and then closing the socket leaves a free port number with nothing
            // listening on it.
            System.setProperty("weif.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        }
    }
}
