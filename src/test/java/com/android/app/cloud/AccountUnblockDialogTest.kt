/*
 * Tests the account-unblock dialog under Robolectric on a real MainActivity: what it shows, how
 * its login button and pay-standard link behave, and how a stored unblock time picks the app icon.
 * Each test shows the dialog through the activity's fragment manager and idles the main looper so
 * the view exists before it is queried.
 */
package com.android.app.cloud

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.example.bytedancebi.BiReport
import com.syretix.weif.R
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountUnblockDialogTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity, dialog
     * and login count.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private var logins = 0
    private val dialog = AccountUnblockDialog().apply {
        setListener(object : AccountUnblockDialog.OnLoginClickListener {
            override fun onLoginClicked() {
                logins++
            }
        })
    }

    private fun show(): View {
        dialog.show(activity.supportFragmentManager, "accountUnblockDialog")
        // Showing a DialogFragment commits a transaction that runs on the main looper; without
        // idling, requireView would throw because the view is not created yet.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    @Test
    fun showsIconDescriptionAndLinkedNoticeAndBackCloses() {
        val view = show()
        assertNotNull(view.findViewById<ImageView>(R.id.iv_icon).drawable)
        assertTrue(view.findViewById<TextView>(R.id.descriptionText).text.contains("云微信"))
        val notice = view.findViewById<TextView>(R.id.noticeText5).text as Spanned
        val links = notice.getSpans(0, notice.length, AccountUnblockDialog.CustomURLSpan::class.java)
        // single() also proves that the notice holds exactly one such link.
        assertEquals("custom://internal_test_pay_standard", links.single().url)

        view.findViewById<View>(R.id.ic_back).performClick()
        // The dismiss is posted, so the looper must run before the fragment is gone from the
        // manager.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("accountUnblockDialog"))
    }

    @Test
    fun loginStoresTheClickAndCallsTheListenerOnceAndThePayStandardLinkReports() {
        // Privacy consent is set before any click, since the click report of the link is checked
        // further down.
        BiReport.setAgreePrivcy(true)
        val view = show()
        view.findViewById<View>(R.id.rl_login_cloud).performClick()
        assertEquals(1, logins)
        assertTrue(activity.getSharedPreferences("cloud_phone", Context.MODE_PRIVATE).getBoolean("unblock_account_click", false))

        val notice = view.findViewById<TextView>(R.id.noticeText5)
        val link = (notice.text as Spanned).getSpans(0, notice.text.length, AccountUnblockDialog.CustomURLSpan::class.java).single()
        link.onClick(notice)
        assertTrue(AppLog.getEvents().any { it.startsWith("da_click") && it.contains("账号解封页-内测收费标准") })
        // Opening the link reports the click but starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theIconShowsWhetherAnUnblockIsRunning() {
        // GlobalConfig runs on Robolectric's clock (its package is instrumented for its natives).
        val now = System.currentTimeMillis()
        // Robolectric's SystemClock is pinned to the wall clock, so the stored time and the time
        // useAltIcon reads agree.
        SystemClock.setCurrentTimeMillis(now)
        val sp = activity.getSharedPreferences("cloud_phone", Context.MODE_PRIVATE)
        // Worked case: an unblock begun 30 minutes ago gives the normal icon, one begun 1 minute
        // ago the alternate one, so the running window ends somewhere between those two.
        sp.edit().putLong("unblock_account_time", now - 30 * 60000L).commit()
        assertFalse(GlobalConfig.useAltIcon(activity))
        sp.edit().putLong("unblock_account_time", now - 60000L).commit()
        assertTrue(GlobalConfig.useAltIcon(activity))
    }
}
