package com.syretix.weif.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galtenor.kxqp.util.CommonData
import com.syretix.weif.R
import com.syretix.weif.goOnline
import com.syretix.weif.waitFor
import com.syretix.weif.server.Backend
import com.syretix.weif.server.UserApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PasswordScreensTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val userInfo = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
    private val sentCodes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)

    init {
        goOnline(app)
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun waitFor(done: () -> Boolean) = waitFor({ "toast=${toast()}" }, done)

    /** Types the phone on the get-back screen, asks for a code and waits for the server's reply. */
    private fun GetBackPwdActivity.requestCode(phone: String): String {
        type(R.id.et_input_phone_number, phone)
        click(R.id.tv_get_indentify_code)
        assertEquals(app.getString(R.string.user_get_code_has_send), toast())
        waitFor { sentCodes.contains("MSG_CODE_$phone") }
        return UserApi.textedCode(phone)
    }

    /** The account as a sign-in leaves it on the device. */
    private fun signIn(phone: String, pwd: String) {
        SpAesHelper.getInstance().putString(userInfo, CommonData.USER_PHONENUMBER, phone)
        SpAesHelper.getInstance().putString(userInfo, "USER_P002", pwd)
    }

    @Test
    fun getBackPasswordWithTheTextedCodeChangesItStoresItAndClosesWithResult1() {
        UserApi.addAccount("13800138001", "old12345")
        val a = start(GetBackPwdActivity::class.java)
        val again = app.getString(R.string.user_get_indentify_code_again)
        val code = a.requestCode("13800138001")
        assertEquals("60$again", a.findViewById<TextView>(R.id.tv_time_down).text.toString())
        assertFalse(a.shown(R.id.tv_get_indentify_code))
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals("58$again", a.findViewById<TextView>(R.id.tv_time_down).text.toString())

        a.type(R.id.et_input_identify_code, if (code == "123456") "654321" else "123456")
        a.click(R.id.tv_next_step)
        assertEquals(app.getString(R.string.user_get_code_error), toast())
        a.type(R.id.et_input_identify_code, code)
        a.click(R.id.tv_next_step)
        assertTrue(a.shown(R.id.second_step))
        assertFalse(a.shown(R.id.first_step))

        a.type(R.id.et_set_new_pwd, "new12345")
        a.type(R.id.et_sure_new_pwd, "new123456")
        assertFalse(a.findViewById<View>(R.id.tv_finish).isEnabled)
        for ((pwd, told) in listOf("abcdefgh" to R.string.password_group, "new123" to R.string.account_password_length)) {
            a.type(R.id.et_set_new_pwd, pwd)
            a.type(R.id.et_sure_new_pwd, pwd)
            a.click(R.id.tv_finish)
            assertEquals(app.getString(told), toast())
        }
        assertEquals("old12345", UserApi.password("13800138001"))

        a.type(R.id.et_set_new_pwd, "new12345")
        a.type(R.id.et_sure_new_pwd, "new12345")
        a.click(R.id.tv_finish)
        waitFor { a.isFinishing }
        assertEquals("new12345", UserApi.password("13800138001"))
        assertEquals(1, shadowOf(a).resultCode)
        assertEquals("new12345", SpAesHelper.getInstance().getString(userInfo, "USER_P002"))
        assertEquals("13800138001", SpAesHelper.getInstance().getString(userInfo, CommonData.USER_PHONENUMBER))
    }

    @Test
    fun aCodeOlderThanHalfAnHourHasDied() {
        UserApi.addAccount("13800138002", "old12345")
        val a = start(GetBackPwdActivity::class.java)
        val code = a.requestCode("13800138002")
        sentCodes.edit().putLong("MSG_TIME_13800138002", System.currentTimeMillis() - 31 * 60_000).commit()
        a.type(R.id.et_input_identify_code, code)
        a.click(R.id.tv_next_step)
        assertEquals(app.getString(R.string.user_get_code_has_died), toast())
        assertTrue(a.shown(R.id.first_step))
    }

    @Test
    fun startedToResetThePasswordItShowsTheSignedInPhone() {
        signIn("13800138003", "old12345")
        val a = start(GetBackPwdActivity::class.java, Intent(app, GetBackPwdActivity::class.java).putExtra("isResetPassword", true))
        assertEquals(app.getString(R.string.user_info_reset_password), a.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("13800138003", a.findViewById<EditText>(R.id.et_input_phone_number).text.toString())
        assertFalse(a.findViewById<EditText>(R.id.et_input_phone_number).isEnabled)
    }

    @Test
    fun resetPasswordChecksTheOldOneThenSendsAndStoresTheNewOne() {
        UserApi.addAccount("13800138004", "old12345")
        signIn("13800138004", "old12345")
        val a = start(ResetPasswordActivity::class.java)
        a.type(R.id.edit_old_pwd, "old54321")
        a.click(R.id.send)
        assertEquals(app.getString(R.string.user_pwd_be_error), toast())
        a.type(R.id.edit_old_pwd, "old12345")
        a.click(R.id.send)
        assertEquals(app.getString(R.string.pwd_reset_confirm_success), toast())
        assertTrue(a.shown(R.id.step2_layout))

        a.type(R.id.new_pwd_input, "new54321")
        a.type(R.id.new_pwd_confirm, "new54321")
        a.click(R.id.btn_confirm_new_pwd)
        waitFor { a.isFinishing }
        assertEquals("new54321", UserApi.password("13800138004"))
        assertEquals("new54321", SpAesHelper.getInstance().getString(userInfo, "USER_P002"))
    }

    @Test
    fun forgetPasswordOpensGetBackWithThePhoneNotEditable() {
        signIn("13800138005", "old12345")
        val reset = start(ResetPasswordActivity::class.java)
        reset.click(R.id.forget_pwd)
        assertTrue(reset.isFinishing)
        val next = shadowOf(reset).nextStartedActivity
        assertEquals(GetBackPwdActivity::class.java.name, next.component!!.className)
        val a = start(GetBackPwdActivity::class.java, next)
        assertEquals("13800138005", a.findViewById<EditText>(R.id.et_input_phone_number).text.toString())
        assertFalse(a.findViewById<EditText>(R.id.et_input_phone_number).isEnabled)
        assertFalse(a.shown(R.id.iv_clear_number))
    }
}
