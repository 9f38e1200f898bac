/*
 * Checks CyclePayManagerActivity, the auto-renew management screen, started directly under
 * Robolectric. The screen reads the USERINFO preferences and the "alipay" preferences while it is
 * created, so each test writes them before start(). Where a test wants the screen to change, it
 * writes them again and then calls start() a second time. Renewal amount and date come from
 * RenewApi on the test backend and arrive asynchronously, so those checks poll with waitFor.
 * Cancelling a renewal goes through a confirmation dialog; when it completes, the server
 * subscription ends, the local status is cleared and the screen swaps to the pay view.
 */
package com.android.app.pay

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.util.CommonData
import com.syretix.weif.R
import com.syretix.weif.ad.AccountSpUtil
import com.syretix.weif.ad.LoginActivity
import com.syretix.weif.ad.UserInfoActivity
import com.syretix.weif.ads.interstitial.VipPayActivity
import com.syretix.weif.server.Backend
import com.syretix.weif.server.RenewApi
import com.syretix.weif.util.enc.AES
import com.syretix.weif.goOnline
import com.syretix.weif.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The auto-renew management screen, started through its host as the app would. */
@RunWith(RobolectricTestRunner::class)
class CyclePayTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the keys the screen reads: cycle_payment_status, USER_V001, vip_end_time, and the
     * encrypted phone number and nickname.
     */
    private val userInfo = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)

    /**
     * Views reflect the preferences as they stand at this call.
     */
    private fun start() = Robolectric.buildActivity(CyclePayManagerActivity::class.java).setup().get()

    private fun CyclePayManagerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CyclePayManagerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Taps the renewal's cancel button and answers the question with the button. */
    private fun CyclePayManagerActivity.answerCancel(button: Int): Dialog {
        findViewById<View>(R.id.renew_item_desc_4).performClick()
        return ShadowDialog.getLatestDialog().also { it.findViewById<View>(button).performClick() }
    }

    @Test
    fun aRenewalShowsTheServersAmountAndDateAndCancellingItSwitchesToThePayView() {
        // Status 1 marks an active renewal locally. RenewApi.subscribe supplies the amount and
        // date the server will report.
        userInfo.edit().putInt("cycle_payment_status", 1).commit()
        RenewApi.subscribe("¥15/月", "2030-06-15")
        val activity = start()
        assertEquals("当前自动续费", activity.text(R.id.content_title))
        assertFalse(activity.shown(R.id.tv_sure_for_pay))
        // The amount is fetched in the background, so the test waits until the text matches.
        waitFor { activity.text(R.id.renew_item_desc).takeIf { it == "¥15/月" } }
        assertEquals("2030-06-15", activity.text(R.id.renew_item_desc_2))

        // "再想想" only closes the question.
        assertFalse(activity.answerCancel(R.id.tv_right).isShowing)
        assertTrue(RenewApi.isActive())

        // tv_left confirms the cancellation; tv_right, above, only dismisses.
        activity.answerCancel(R.id.tv_left)
        waitFor { activity.shown(R.id.tv_sure_for_pay).takeIf { it } }
        assertFalse(RenewApi.isActive())
        // The screen writes 0 back to the local status once the server reports the renewal ended.
        assertEquals(0, userInfo.getInt("cycle_payment_status", -1))
        assertEquals("开通连续包月，畅享会员权益", activity.text(R.id.content_title))
        assertEquals("开通连续包月会员", activity.text(R.id.pay_view_title))
        // Null rather than hidden: the renewal views are taken out of the hierarchy when the pay
        // view replaces them.
        assertNull(activity.findViewById(R.id.renew_item_desc))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("已取消自动续费", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutARenewalThePayButtonOpensThePayScreenForOrder107() {
        val activity = start()
        assertEquals("开通连续包月会员", activity.text(R.id.pay_view_title))
        assertTrue(activity.shown(R.id.pay_view_note))
        activity.findViewById<View>(R.id.tv_sure_for_pay).performClick()
        val pay = shadowOf(activity).nextStartedActivity
        assertEquals(VipPayActivity::class.java.name, pay.component!!.className)
        // The pay button passes order id "107" to VipPayActivity in the check_order extra.
        assertEquals("107", pay.getStringExtra("check_order"))
    }

    @Test
    fun theHeaderShowsTheUserOrOpensTheLoginAndBackCloses() {
        var activity = start()
        assertEquals("未登录，点击登录", activity.text(R.id.user_name))
        assertFalse(activity.shown(R.id.ll_time))
        // Offline, the header only says so.
        activity.findViewById<View>(R.id.ll_member).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no network, the header tap only shows a toast, and the null on the next line proves
        // nothing was started.
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        goOnline(app)
        activity.findViewById<View>(R.id.ll_member).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.pay_nav_back).performClick()
        // The back arrow finishes the screen instead of navigating anywhere.
        assertTrue(activity.isFinishing)

        AccountSpUtil.getInstance().setRid(app, 1001)
        // The phone number is stored encrypted, and the header shows it with the middle four
        // digits masked: 13812345678 becomes 138****5678. A USER_V001 of 2 plus an end time in
        // seconds gives the member-expiry line, the VIP superscript and the renewal pay title.
        userInfo.edit().putString(CommonData.USER_PHONENUMBER, AES.encrypt("13812345678"))
            .putInt("USER_V001", 2).putString("vip_end_time", "1907755200").commit()
        activity = start()
        assertEquals("138****5678", activity.text(R.id.user_name))
        assertEquals("会员到期时间：", activity.text(R.id.tv_pre))
        assertEquals("2030-06-15", activity.text(R.id.tv_time))
        assertTrue(activity.shown(R.id.vip_superscript))
        assertEquals("续订连续包月会员", activity.text(R.id.pay_view_title))
        activity.findViewById<View>(R.id.ll_member).performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        userInfo.edit().putString(CommonData.USER_NICKNAME, AES.encrypt("小明")).commit()
        // Once a nickname is stored, it is shown instead of the masked phone number.
        assertEquals("小明", start().text(R.id.user_name))
    }

    @Test
    fun anExpiredMemberSeesTheDueDateInRedUnlessAFreeTrialRuns() {
        // USER_V001 of 4 with the same end time gives the expired wording in red and hides the
        // superscript.
        userInfo.edit().putInt("USER_V001", 4).putString("vip_end_time", "1907755200").commit()
        var activity = start()
        assertEquals("会员已到期：", activity.text(R.id.tv_pre))
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.tv_pre).currentTextColor)
        assertEquals("2030-06-15", activity.text(R.id.tv_time))
        assertFalse(activity.shown(R.id.vip_superscript))

        // A trial end time in the "alipay" preferences takes over the expiry line, switching its
        // label and date.
        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putLong("trial_endTime", 1930910400L).commit()
        activity = start()
        assertEquals("试用到期时间：", activity.text(R.id.tv_pre))
        assertEquals("2031-03-10", activity.text(R.id.tv_time))
    }
}
