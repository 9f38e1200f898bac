/*
 * Drives GetBackPwdActivity and ResetPasswordActivity against the local backend, where UserApi
 * lets tests add accounts, read passwords and read the code sent to a phone. init puts the device
 * online before each test. signIn writes the phone and password into USERINFO through SpAesHelper,
 * as a sign-in leaves them. requestCode asks for a code, waits until the screen has stored
 * MSG_CODE_<phone> in MSG_INDENTIFY_CODE, and then reads the sent code from UserApi. The tests
 * cover the countdown, wrong and expired codes, the password rules, reset mode, the old-password
 * check and the hand-off from forget password.
 */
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
    /**
     * Holds the signed-in phone and password, which are written and read only through SpAesHelper
     * here.
     */
    private val userInfo = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
    /**
     * The screen stores each sent code and its send time here, keyed by phone.
     */
    private val sentCodes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)

    init {
        goOnline(app)
    }

    /**
     * Defaults to an explicit intent with no extras.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * On timeout the message gives the latest toast.
     */
    private fun waitFor(done: () -> Boolean) = waitFor({ "toast=${toast()}" }, done)

    /** Types the phone on the get-back screen, asks for a code and waits for the server's reply. */
    private fun GetBackPwdActivity.requestCode(phone: String): String {
        type(R.id.et_input_phone_number, phone)
        click(R.id.tv_get_indentify_code)
        // The sent toast appears at once on the click, before the server has replied.
        assertEquals(app.getString(R.string.user_get_code_has_send), toast())
        waitFor { sentCodes.contains("MSG_CODE_$phone") }
        // The code the server sent, so the test types what a user would receive.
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
        val screen = start(GetBackPwdActivity::class.java)
        val again = app.getString(R.string.user_get_indentify_code_again)
        val code = screen.requestCode("13800138001")
        // Right after sending, the countdown reads 60 followed by the "again" text, and the
        // get-code button is hidden.
        assertEquals("60$again", screen.findViewById<TextView>(R.id.tv_time_down).text.toString())
        assertFalse(screen.shown(R.id.tv_get_indentify_code))
        // Two one-second steps of the main looper's clock take the countdown from 60 to 58.
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals("58$again", screen.findViewById<TextView>(R.id.tv_time_down).text.toString())

        // Picks any code other than the sent one: 654321 if the sent code is 123456, otherwise
        // 123456.
        screen.type(R.id.et_input_identify_code, if (code == "123456") "654321" else "123456")
        screen.click(R.id.tv_next_step)
        // A wrong code gets the error toast, and the screen stays on the first step.
        assertEquals(app.getString(R.string.user_get_code_error), toast())
        screen.type(R.id.et_input_identify_code, code)
        screen.click(R.id.tv_next_step)
        assertTrue(screen.shown(R.id.second_step))
        assertFalse(screen.shown(R.id.first_step))

        screen.type(R.id.et_set_new_pwd, "new12345")
        screen.type(R.id.et_sure_new_pwd, "new123456")
        // Entries that do not match keep finish disabled.
        assertFalse(screen.findViewById<View>(R.id.tv_finish).isEnabled)
        // "abcdefgh" must get the password_group toast and "new123" the account_password_length
        // toast.
        for ((pwd, told) in listOf("abcdefgh" to R.string.password_group, "new123" to R.string.account_password_length)) {
            screen.type(R.id.et_set_new_pwd, pwd)
            screen.type(R.id.et_sure_new_pwd, pwd)
            screen.click(R.id.tv_finish)
            assertEquals(app.getString(told), toast())
        }
        // Neither rejected password reached the server.
        assertEquals("old12345", UserApi.password("13800138001"))

        screen.type(R.id.et_set_new_pwd, "new12345")
        screen.type(R.id.et_sure_new_pwd, "new12345")
        screen.click(R.id.tv_finish)
        // The change goes to the server, so the test waits for the reply to finish the screen.
        waitFor { screen.isFinishing }
        assertEquals("new12345", UserApi.password("13800138001"))
        // The screen closes with result code 1.
        assertEquals(1, shadowOf(screen).resultCode)
        // The new password and the phone are also stored on the device.
        assertEquals("new12345", SpAesHelper.getInstance().getString(userInfo, "USER_P002"))
        assertEquals("13800138001", SpAesHelper.getInstance().getString(userInfo, CommonData.USER_PHONENUMBER))
    }

    @Test
    fun aCodeOlderThanHalfAnHourHasDied() {
        UserApi.addAccount("13800138002", "old12345")
        val screen = start(GetBackPwdActivity::class.java)
        val code = screen.requestCode("13800138002")
        // Moving the send time back 31 minutes puts it past half an hour, so the right code is now
        // refused as expired.
        sentCodes.edit().putLong("MSG_TIME_13800138002", System.currentTimeMillis() - 31 * 60_000).commit()
        screen.type(R.id.et_input_identify_code, code)
        screen.click(R.id.tv_next_step)
        assertEquals(app.getString(R.string.user_get_code_has_died), toast())
        // An expired code keeps the screen on the first step.
        assertTrue(screen.shown(R.id.first_step))
    }

    @Test
    fun startedToResetThePasswordItShowsTheSignedInPhone() {
        signIn("13800138003", "old12345")
        // The isResetPassword extra starts the screen in reset mode.
        val screen = start(GetBackPwdActivity::class.java, Intent(app, GetBackPwdActivity::class.java).putExtra("isResetPassword", true))
        assertEquals(app.getString(R.string.user_info_reset_password), screen.findViewById<TextView>(R.id.title).text.toString())
        // The phone comes from the signed-in account and cannot be edited.
        assertEquals("13800138003", screen.findViewById<EditText>(R.id.et_input_phone_number).text.toString())
        assertFalse(screen.findViewById<EditText>(R.id.et_input_phone_number).isEnabled)
    }

    @Test
    fun resetPasswordChecksTheOldOneThenSendsAndStoresTheNewOne() {
        UserApi.addAccount("13800138004", "old12345")
        signIn("13800138004", "old12345")
        val screen = start(ResetPasswordActivity::class.java)
        screen.type(R.id.edit_old_pwd, "old54321")
        screen.click(R.id.send)
        // A wrong old password is refused with user_pwd_be_error.
        assertEquals(app.getString(R.string.user_pwd_be_error), toast())
        screen.type(R.id.edit_old_pwd, "old12345")
        screen.click(R.id.send)
        // The right old password gets a success toast and opens step 2.
        assertEquals(app.getString(R.string.pwd_reset_confirm_success), toast())
        assertTrue(screen.shown(R.id.step2_layout))

        screen.type(R.id.new_pwd_input, "new54321")
        screen.type(R.id.new_pwd_confirm, "new54321")
        screen.click(R.id.btn_confirm_new_pwd)
        // The new password goes to the server, so the test waits for the reply to finish the
        // screen.
        waitFor { screen.isFinishing }
        assertEquals("new54321", UserApi.password("13800138004"))
        assertEquals("new54321", SpAesHelper.getInstance().getString(userInfo, "USER_P002"))
    }

    @Test
    fun forgetPasswordOpensGetBackWithThePhoneNotEditable() {
        signIn("13800138005", "old12345")
        val reset = start(ResetPasswordActivity::class.java)
        // forget_pwd closes the reset screen and starts GetBackPwdActivity.
        reset.click(R.id.forget_pwd)
        assertTrue(reset.isFinishing)
        val next = shadowOf(reset).nextStartedActivity
        assertEquals(GetBackPwdActivity::class.java.name, next.component!!.className)
        // The screen is built from the started intent, so its extras reach it.
        val screen = start(GetBackPwdActivity::class.java, next)
        assertEquals("13800138005", screen.findViewById<EditText>(R.id.et_input_phone_number).text.toString())
        assertFalse(screen.findViewById<EditText>(R.id.et_input_phone_number).isEnabled)
        // With the phone locked, its clear button is hidden.
        assertFalse(screen.shown(R.id.iv_clear_number))
    }
}
