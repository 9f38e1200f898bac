/*
 * Drives the launcher's Mine tab under Robolectric the way a user would and checks what it shows
 * and which screen each row starts. The top-level helpers are shared by every test here: openMine
 * marks the context online and builds a fully set-up MainActivity on the Mine tab, tap clicks a
 * row and drains the main looper, and waitForToast polls until a toast text has appeared. Each
 * test first seeds the state the tab reads, then calls openMine. That state is either
 * SharedPreferences written with commit() or what MineApi hands back. A test that changes state
 * opens a new activity, or pauses and resumes the old one, so the tab reads it again.
 */
package com.syretix.weif.ad

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.app.ui.MessageSettingActivity
import com.galtenor.kxqp.util.CommonData
import com.syretix.weif.AppRepairHelper
import com.syretix.weif.R
import com.syretix.weif.ShareActivity
import com.syretix.weif.ads.interstitial.SharePrizeActivity
import com.syretix.weif.goOnline
import com.syretix.weif.server.Backend
import com.syretix.weif.server.MineApi
import com.syretix.weif.ui.MainActivity
import com.syretix.weif.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Starts the launcher screen online and opens its Mine tab, as a user does. */
fun openMine(context: Context): ActivityController<MainActivity> {
    // Going online comes before buildActivity, so everything the activity does during setup
    // already sees the context as online.
    goOnline(context)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    controller.get().findViewById<View>(R.id.tab_mine).performClick()
    // Robolectric's main looper is paused, so work the click posted only runs here; without this
    // the tab's views could still show the previous tab.
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

/** Taps a row of the tab; the tab drops a tap that comes within 300 ms of the one before. */
fun MainActivity.tap(id: Int) {
    // Real time, 10 ms past the tab's 300 ms window, so back-to-back taps in one test (the row
    // loop below, for instance) are not dropped as repeats.
    Thread.sleep(310)
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * An empty TextView gives "", which the coupon test compares against when the hint is hidden.
 */
fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * takeIf turns false into null, and waitFor treats null as not yet, so this returns once a toast
 * with exactly this text has been shown.
 */
fun waitForToast(text: String) = waitFor { ShadowToast.showedToast(text).takeIf { it } }

/** The Mine tab's jobs, with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loggedOutShowsTheLoginEntryAndLoggedInTheMaskedPhoneAndDaysLeft() {
        // var because the test opens a second activity after writing the signed-in state.
        var mine = openMine(app).get()
        assertEquals(app.getString(R.string.user_unlogin), mine.text(R.id.tv_user_name))
        assertEquals(app.getString(R.string.no_login_vip_title_for_1002), mine.text(R.id.vip_entrance))
        mine.tap(R.id.ll_userinfo)
        // nextStartedActivity takes the newest started intent off Robolectric's queue, so each
        // later check sees only what came after.
        assertEquals(LoginActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)

        // A signed-in member (rid 7) with 30 days left, as the sign-in stores the user info.
        val sp = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the values are stored before openMine below builds the
        // activity that reads them.
        sp.edit().putBoolean(CommonData.USER_STATUS, true).putInt("USER_V001", 1)
            .putInt("7DUE_321_TIME", 30).putInt("7HASEXPIRATION", 1).commit()
        // The phone number goes through SpAesHelper rather than a plain putString, into the same
        // preferences file.
        SpAesHelper.getInstance().putString(sp, CommonData.USER_PHONENUMBER, "13812345678")
        AccountSpUtil.getInstance().setRid(app, 7)
        // A new activity, so the tab reads the signed-in state during its setup.
        mine = openMine(app).get()
        // The first three and last four digits are kept and the middle four masked: 13812345678
        // gives 138****5678.
        assertEquals("138****5678", mine.text(R.id.tv_user_name))
        assertEquals(app.getString(R.string.my_vip), mine.text(R.id.vip_entrance))
        // The days left (30, from the stored value) followed by the least_day string.
        assertEquals("30" + app.getString(R.string.least_day), mine.text(R.id.tv_expiration_time))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.iv_vip_icon).visibility)
        mine.tap(R.id.ll_userinfo)
        assertEquals(UserInfoActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCouponHintShowsWhileACouponCanStillBeUsed() {
        val now = System.currentTimeMillis()
        val valid = """[{"used":false,"endTime":${now + 3_600_000}}]"""
        val controller = openMine(app)
        val mine = controller.get()
        val hint = app.getString(R.string.ticket_will_lose)
        // The list alternates: valid, none, valid again, then only unusable tickets (one used, one
        // ended a second ago). The hint must therefore both appear and clear, and must come back
        // after clearing.
        for ((tickets, shown) in listOf(valid to hint, "[]" to "", valid to hint,
                """[{"used":true,"endTime":${now + 3_600_000}},{"used":false,"endTime":${now - 1000}}]""" to "")) {
            MineApi.setTickets(tickets)
            // The test relies on a pause and resume making the tab fetch the tickets again.
            controller.pause().resume()
            // Polls until the detail text equals the expected one; for the "" cases that means the
            // hint was cleared.
            waitFor { mine.text(R.id.tv_content_detail).takeIf { it == shown } }
        }
    }

    @Test
    fun theUnreadDotShowsUntilTheMessageCentreIsTapped() {
        // The two messages differ only in readStatus, which decides whether the unread dot
        // appears.
        MineApi.setMessages("""[{"title":"a","readStatus":1},{"title":"b","readStatus":0}]""")
        val mine = openMine(app).get()
        val dot = mine.findViewById<View>(R.id.iv_has_notification)
        waitFor { dot.takeIf { it.visibility == View.VISIBLE } }
        mine.tap(R.id.rl_notification_center)
        // No wait is needed: tap has already drained the looper, so hiding the dot must happen
        // within the click's own work.
        assertEquals(View.GONE, dot.visibility)
    }

    @Test
    fun checkUpdateOffersANewerReleaseWhoseDownloadGoesToTheInstaller() {
        val controller = openMine(app)
        val mine = controller.get()
        mine.tap(R.id.rl_update)
        // With no release published yet, the check reports that the app is current.
        waitForToast(app.getString(R.string.now_is_new_version))

        // Version 2 is released: a copy of this app's package.
        val apk = File(app.cacheDir, "release.apk").also { File(app.applicationInfo.sourceDir).copyTo(it, true) }
        MineApi.release(2, "2.0.0", "修复了已知问题", apk)
        mine.tap(R.id.rl_update)
        // Only the update dialog has btn_right, which tells it apart from other dialogs that may
        // be showing.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btn_right) != null } }
        assertEquals(app.getString(R.string.update_found, "2.0.0"), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.notification_img).visibility)
        dialog.findViewById<View>(R.id.btn_right).performClick()
        // Accepted once more: the download still reaches the installer once.
        mine.tap(R.id.rl_update)
        // it !== dialog makes the wait pick up a second, new dialog rather than the one just
        // accepted.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== dialog && it.isShowing && it.findViewById<View>(R.id.btn_right) != null } }
            .findViewById<View>(R.id.btn_right).performClick()

        // The system's download manager, played here: it fetches the URL into the destination and
        // tells the app that the download is complete.
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The latest request is taken whatever the count: a single request gives id 0, two give id
        // 1.
        val id = downloads.requestCount - 1L // its ids count from 0
        val request = shadowOf(downloads.getRequest(id))
        val file = File(request.destination.path!!)
        // Fetches the URL the app asked for and writes it to the destination the app chose.
        URL(request.uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        // The status is set before the broadcast, so a receiver that queries the request already
        // sees it successful.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Delivers the broadcast and whatever the receiver posts.
        shadowOf(Looper.getMainLooper()).idle()

        assertArrayEquals(apk.readBytes(), file.readBytes())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent points through the app's FileProvider at update.apk, not at the raw
        // file path.
        assertEquals("content://com.syretix.weif.fileprovider/update/update.apk", install.data.toString())
        assertEquals(file.path, DownloadCleaner.getInstance(app).pendingUpdate.apkPath)
        // The first install intent was already taken at 145, so null here shows that the second
        // acceptance produced no second install.
        assertNull(shadowOf(app).nextStartedActivity)
        controller.pause().stop().destroy()
        // Destroying the activity must unregister every DownloadReceiver it registered.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is DownloadReceiver })
    }

    @Test
    fun oneKeyRepairRepairsEachClonedApp() {
        // Two apps on the device (their APKs copies of this app's package), cloned on the home.
        val paths = listOf("com.example.a", "com.example.b").map { pkg ->
            val apk = File(app.cacheDir, "$pkg.apk").also { File(app.applicationInfo.sourceDir).copyTo(it, true) }
            // Each package is registered with a sourceDir pointing at its own copied APK, so the
            // repair has a real file to work from.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path }
            })
            apk.path
        }
        AppListStore.save(app, listOf(AppInfo("com.example.a", 0), AppInfo("com.example.b", 0)))
        openMine(app).get().tap(R.id.rl_one_key_repair)
        waitForToast(app.getString(R.string.repair_success))
        // getRepaired gives one "path:uid" string per repaired clone, in list order, e.g.
        // "<cacheDir>/com.example.a.apk:0".
        assertEquals(paths.map { "$it:0" }, AppRepairHelper.getRepaired())
    }

    @Test
    fun appLockWithoutVipShowsTheRightsDialogAndTheTrialIsRefused() {
        val mine = openMine(app).get()
        mine.tap(R.id.rl_lock_manager)
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.vip_rights_content) != null } }
        assertEquals(app.getString(R.string.multi_open_app_lock), dialog.findViewById<TextView>(R.id.vip_rights_content).text.toString())
        // The free trial button: the server grants none, so the lock stays closed.
        dialog.findViewById<View>(R.id.tv_vip_right_left).performClick()
        waitForToast(app.getString(R.string.free_trial_toast_2))
        // The trial was refused, so no screen was started.
        assertNull(shadowOf(mine).nextStartedActivity)
    }

    @Test
    fun aMemberOpensTheAppLockAndGetsCustomerService() {
        // USER_V001 = 1 is the same member flag the sign-in in the first test writes.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putInt("USER_V001", 1).commit()
        MineApi.setCustomerService("""{"qq":"10000"}""")
        val mine = openMine(app).get()
        // Waits until the tab has fetched the customer service info and stored it in its own
        // preferences file.
        waitFor { app.getSharedPreferences("customer_service_info", Context.MODE_PRIVATE).getString("customer_service", null) }
            .let { assertEquals("""{"qq":"10000"}""", it) }
        mine.tap(R.id.rl_lock_manager)
        val lock = shadowOf(mine).nextStartedActivity
        // The intent is checked by what it resolves to, and its targetActivity extra must name
        // AppLockActivity as well.
        assertEquals(AppLockActivity::class.java.name, app.packageManager.resolveActivity(lock, 0)!!.activityInfo.name)
        assertEquals(AppLockActivity::class.java.name, lock.getStringExtra("targetActivity"))
        mine.tap(R.id.rl_customer_service)
        // For a member with stored customer service info the row is shown and tappable, unlike the
        // default state below, where it is GONE.
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachOtherRowOpensItsScreenAndHiddenRowsStayHidden() {
        val mine = openMine(app).get()
        assertEquals(View.GONE, mine.findViewById<View>(R.id.rl_install_type).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.rl_customer_service).visibility)
        val rows = mapOf(R.id.rl_share_prize to SharePrizeActivity::class.java, R.id.rl_task_manager to TaskManagerActivity::class.java,
            R.id.rl_about_multi to AboutActivity::class.java, R.id.rl_share_friend to ShareActivity::class.java,
            R.id.rl_more_settings to MoreSettingsActivity::class.java, R.id.rl_notify_manage to NotifySettingsActivity::class.java,
            R.id.rl_help_feedback to FeedbackActivity::class.java, R.id.rl_privacy_setting to PrivacySettingActivity::class.java,
            R.id.rl_message_setting to MessageSettingActivity::class.java)
        // mapOf keeps insertion order, and tap's sleep keeps the rows from counting as repeated
        // taps.
        for ((row, screen) in rows) {
            mine.tap(row)
            // Resolving through the package manager checks where the intent lands, whether or not
            // it names a component.
            assertEquals(screen.name, app.packageManager.resolveActivity(shadowOf(mine).nextStartedActivity, 0)!!.activityInfo.name)
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once before all tests of the class, so every test talks to the same backend.
            Backend.start()
        }
    }
}
