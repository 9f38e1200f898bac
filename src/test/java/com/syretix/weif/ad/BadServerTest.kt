/*
 * Runs a local HttpServer that answers every path with the status and body held in answer. Before
 * any test it points the app at that server through the weif.server system property. Each test
 * sets answer first and then drives a screen. One taps the Mine tab's update row against a 503;
 * the other cancels a renewal in CyclePayManagerActivity against a 200 HTML body. The app must
 * turn each reply into its toast, and the renewal dialog must close.
 */
package com.syretix.weif.ad

import android.content.Context
import android.view.View
import com.android.app.pay.CyclePayManagerActivity
import com.sun.net.httpserver.HttpServer
import com.syretix.weif.R
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/** The update check and the renewal's cancel when the server answers with an error or with no JSON. */
@RunWith(RobolectricTestRunner::class)
class BadServerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anUpdateCheckAnsweredWithAnHttpErrorSaysSo() {
        // A 503 with a plain-text body must end in the network-error toast.
        answer = 503 to "busy"
        openMine(app).get().tap(R.id.rl_update)
        waitForToast(app.getString(R.string.network_error_retry))
    }

    @Test
    fun cancellingARenewalAnsweredWithNoJsonClosesTheDialogAndSaysSo() {
        answer = 200 to "<html>busy</html>"
        // Stored before the activity is built, so its setup already finds cycle_payment_status 1
        // in USERINFO.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putInt("cycle_payment_status", 1).commit()
        val activity = Robolectric.buildActivity(CyclePayManagerActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.renew_item_desc_4).performClick()
        // tv_left on the dialog sends the cancel request that gets the HTML reply.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_left).performClick()
        waitForToast(app.getString(R.string.server_exception))
        // The dialog must close even though the reply was not JSON.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    companion object {
        /** The status and body the server gives every request. */
        @Volatile
        private var answer = 200 to ""

        @BeforeClass
        @JvmStatic
        fun badServer() {
            // Port 0 lets the system pick a free port, which is read back from server.address.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val (status, body) = answer
                val bytes = body.toByteArray()
                // The length is taken from the encoded bytes, not the string, so multi-byte
                // characters are counted right; closing the body stream ends the exchange.
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            server.start()
            // Set in @BeforeClass, so the address is in place before any screen sends a request.
            System.setProperty("weif.server", "http://127.0.0.1:" + server.address.port)
        }
    }
}
