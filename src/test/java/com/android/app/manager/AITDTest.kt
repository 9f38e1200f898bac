/*
 * Tests the install-type choice that the home screen shows for clones of com.tencent.mm. Other
 * packages get type 0 at once. The com.tencent.mm package gets the built-in two-row list, or, when
 * a stored defend config is switched on, a confirm prompt, a signature check answered by a local
 * backend, and then a two-tab chooser. Results are collected in the order the listener receives
 * them. The server's expected value is the lowercase hex SHA-256 of the certificate bytes, which
 * wechatSignedWith sets up on both sides.
 */
package com.android.app.manager

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syretix.weif.R
import com.syretix.weif.server.Backend
import com.syretix.weif.server.SignApi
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

/** The home's install-type choice for WeChat clones, with its signature check first. */
@RunWith(RobolectricTestRunner::class)
class AITDTest {
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val results = ArrayList<Int>()
    private val listener = object : AITD.InstallTypeListener {
        override fun onResult(installType: Int) {
            results.add(installType)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the check's answer from the backend has arrived. */
    private fun waitFor(done: () -> Boolean) {
        // A 20-second limit stops the loop, and the final assert fails the test if the answer
        // never came.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            // The answer comes from another thread, so the loop sleeps briefly and then drains the
            // main looper for its callbacks.
            Thread.sleep(10)
            idle()
        }
        assertTrue(done())
    }

    private fun rows(dialog: Dialog): RecyclerView = dialog.findViewById<RecyclerView>(R.id.recycler_choose_install)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** WeChat installed, signed with cert; the server names official as its certificate. */
    private fun wechatSignedWith(cert: String, official: String) {
        shadowOf(home.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            // Signature(String) reads hex characters, so "0a0b0c" is the three bytes 0x0a, 0x0b,
            // 0x0c.
            signatures = arrayOf(Signature(cert))
        })
        val digest = MessageDigest.getInstance("SHA-256").digest(Signature(official).toByteArray())
        // Each digest byte is formatted as two hex digits, so the 32-byte digest gives a
        // 64-character string.
        SignApi.putSign("com.tencent.mm", digest.joinToString("") { "%02x".format(it) })
    }

    /**
     * commit writes the config synchronously, so it is stored before the dialog reads it.
     */
    private fun storeDefendConfig(json: String) =
        home.getSharedPreferences("app_defend", Context.MODE_PRIVATE).edit().putString("local_bean", json).commit()

    /** The confirm prompt before the check: "继续安装" starts it. */
    private fun continueToTheCheck() {
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.findViewById<TextView>(R.id.tv_content).text.contains("安全验证"))
        // The right button of the prompt is the one that starts the check.
        prompt.findViewById<View>(R.id.btn_right).performClick()
    }

    @Test
    fun wechatGetsTheDefaultChoicesAndTheTappedTypeComesBackOtherAppsGetZeroAtOnce() {
        // A package other than com.tencent.mm is answered with 0 at once and shows no dialog.
        AITD.showDialogForChose(home, 0, "com.example.game", listener)
        assertEquals(listOf(0), results)
        assertNull(ShadowDialog.getLatestDialog())

        AITD.showDialogForChose(home, 1, "com.tencent.mm", listener)
        idle()
        val list = rows(ShadowDialog.getLatestDialog())
        assertEquals(listOf("主号：微信", "小号：创建不同类型的账号"), (0 until list.childCount).map { text(list.getChildAt(it), R.id.itemText) })
        // Tapping the second row also returns 0, and the tap dismisses the dialog.
        list.getChildAt(1).performClick()
        idle()
        assertEquals(listOf(0, 0), results)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theStoredConfigGivesTwoTabsAfterThePassedCheckAndSureReturnsTheCheckedTabsChoice() {
        // Matching signatures let the check pass, and the config is switched on with its own tab
        // titles and items.
        wechatSignedWith("0a0b0c", "0a0b0c")
        storeDefendConfig("""{"cnt_2":{"switch":1,"title_1":"账号选择","title_2":"自定义选择",
            "items_1":[{"content":"主号","action":1},{"content":"小号","action":0}],
            "items_2":[{"content":"云端分身","action":2},{"content":"独立分身","action":3}]}}""")
        AITD.showDialogForChose(home, 1, "com.tencent.mm", listener)
        continueToTheCheck()
        // The chooser is recognised by its sure button, which the prompt does not have.
        waitFor { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The left tab's title comes from title_1.
        assertEquals("账号选择", dialog.findViewById<TextView>(R.id.tv_left_choose_big).text)

        // The right tab shows items_2, whose second item has action 3; sure returns the action of
        // the checked row, so the result is 3.
        dialog.findViewById<View>(R.id.tv_right_choose).performClick()
        idle()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_right_choose_big).visibility)
        val list = rows(dialog)
        assertEquals("云端分身", text(list.getChildAt(0), R.id.itemText))
        list.getChildAt(1).performClick()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(listOf(3), results)
    }

    @Test
    fun aMismatchingSignatureShowsTheSignErrorToastAndInstallsNothing() {
        // The device certificate differs from the one the server names, so the check fails.
        wechatSignedWith("0a0b0c", "0d0e0f")
        storeDefendConfig("""{"cnt_2":{"switch":1}}""")
        AITD.showDialogForChose(home, 1, "com.tencent.mm", listener)
        continueToTheCheck()
        // The toast is the only outcome, and the listener receives nothing.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(home.getString(R.string.sign_error), ShadowToast.getTextOfLatestToast())
        assertTrue(results.isEmpty())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Starts the local backend once before all tests, since the signature check waits for
            // its answer.
            Backend.start()
        }
    }
}
