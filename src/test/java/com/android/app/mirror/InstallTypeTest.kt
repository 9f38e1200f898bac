/*
 * Tests InstallTypeHelper.checkAndInstall, which decides how a clone of an app is installed and
 * stores that decision in app_info under install_type_ followed by the package and uid. Before any
 * test the app's server address is pointed at a closed port, so every check that needs the server
 * fails. Uid 0 and an already made clone skip any dialog. In the other cases the user sees the
 * type dialog, or a retry prompt when the check cannot reach the server, and the chosen type
 * reaches the listener and storage together.
 */
package com.android.app.mirror

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.alone.producer.Producer
import com.syretix.weif.R
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

/** Choosing how a clone is installed (the home's "MirrorManager"), with no backend to ask. */
@RunWith(RobolectricTestRunner::class)
class InstallTypeTest {
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val chosen = ArrayList<Int>()
    private val listener = object : InstallTypeHelper.ChooseListener {
        override fun onChoose(type: Int) {
            chosen.add(type)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * -1 means no type is stored for this package and uid.
     */
    private fun storedType(app: AppInfo) = home.getSharedPreferences("app_info", Context.MODE_PRIVATE)
        .getInt("install_type_${app.appPackageName}_${app.uid}", -1)

    /**
     * Registers a bare package with the shadow package manager, so the helper sees it as
     * installed.
     */
    private fun install(pkg: String) = shadowOf(home.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /** Runs the main looper until a new dialog shows (the check's answer comes from another thread). */
    private fun nextDialog(last: Dialog?): Dialog {
        val end = System.currentTimeMillis() + 20000
        // The comparison is by identity: the loop waits until a different dialog object becomes
        // the latest one.
        while (ShadowDialog.getLatestDialog() === last && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        // The new dialog must also be showing.
        return ShadowDialog.getLatestDialog().also { assertTrue(it !== last && it.isShowing) }
    }

    @Test
    fun theDialogListsTheTypesShowsTheHintOfTheSelectedOneAndNextStoresTheChoice() {
        // With wechat_mode on, the dialog's title and rows use the account wording.
        home.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().putBoolean("wechat_mode", true).commit()
        val app = AppInfo("com.example.game", 1)
        InstallTypeHelper.checkAndInstall(home, app, listener)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.choose_wechat_account_type), dialog.findViewById<TextView>(R.id.tv_title).text)
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_choose_install)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() }
        assertEquals(listOf(home.getString(R.string.real_wechat_account), home.getString(R.string.unnamed_wechat_account)), titles)
        val hint = dialog.findViewById<View>(R.id.tv_hint)
        // The hint stays hidden until a row is selected.
        assertEquals(View.GONE, hint.visibility)

        // Selecting the second row shows the hint, and next returns TYPE_ALONE, stores it and
        // dismisses the dialog.
        list.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, hint.visibility)
        dialog.findViewById<View>(R.id.tv_next_step).performClick()
        assertEquals(listOf(InstallTypeHelper.TYPE_ALONE), chosen)
        assertEquals(InstallTypeHelper.TYPE_ALONE, storedType(app))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun uidZeroAndAMadeCloneSkipTheDialog() {
        // Uid 0 goes straight to TYPE_LOCAL.
        val first = AppInfo("com.example.game", 0)
        InstallTypeHelper.checkAndInstall(home, first, listener)
        val made = AppInfo("com.example.other", 2)
        // Installing the package that Producer names for this app and uid marks the clone as made,
        // which yields TYPE_ALONE with no dialog.
        install(Producer.getAlonePkgName(made.appPackageName, made.uid))
        InstallTypeHelper.checkAndInstall(home, made, listener)
        idle()
        assertEquals(listOf(InstallTypeHelper.TYPE_LOCAL, InstallTypeHelper.TYPE_ALONE), chosen)
        assertEquals(listOf(InstallTypeHelper.TYPE_LOCAL, InstallTypeHelper.TYPE_ALONE), listOf(storedType(first), storedType(made)))
        // Neither app caused any dialog to be shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun aFailedCheckOffersRetryWhichChecksAgainAndTheIndependentEngine() {
        install("com.example.game")
        val app = AppInfo("com.example.game", 1)
        InstallTypeHelper.checkAndInstall(home, app, listener)
        // With no server reachable, the check ends in the network-error prompt.
        val dialog = nextDialog(null)
        assertEquals(home.getString(R.string.net_err_try), dialog.findViewById<TextView>(R.id.tv_content).text)

        // The right button retries: the prompt closes and the check runs again, which ends in a
        // second prompt.
        dialog.findViewById<View>(R.id.btn_right).performClick()
        assertFalse(dialog.isShowing)
        val again = nextDialog(dialog)
        // The left button picks the independent engine, TYPE_ALONE, and stores it like a choice
        // made in the dialog.
        again.findViewById<View>(R.id.btn_left).performClick()
        assertEquals(listOf(InstallTypeHelper.TYPE_ALONE), chosen)
        assertEquals(InstallTypeHelper.TYPE_ALONE, storedType(app))
    }

    companion object {
        /** The backend is down: the app's server address is a port nobody listens on. */
        @BeforeClass
        @JvmStatic
        fun noBackend() {
            // Port 0 gets a free port; closing the socket at once leaves nothing listening there,
            // so connections to it are refused.
            val port = ServerSocket(0).use { it.localPort }
            // The server address is taken from this system property.
            System.setProperty("weif.server", "http://127.0.0.1:$port")
        }
    }
}
