/*
 * Checks MessageSettingActivity: its title text, the course row shown on current API levels and
 * hidden below 26, the notice-center row opening NotifySettingsActivity, and the system row
 * opening the app's notification settings. The system row is checked under two manufacturer
 * strings set through ShadowBuild, and both must give the same intent. The API-level test changes
 * Build.VERSION.SDK_INT by reflection and resets it in a finally block, because a static field
 * change would otherwise carry into later tests.
 */
package com.android.app.ui

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.syretix.weif.R
import com.syretix.weif.ad.NotifySettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MessageSettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * An explicit intent is passed so the activity is created with one, as when the app starts it.
     */
    private fun start() = Robolectric.buildActivity(MessageSettingActivity::class.java,
        Intent(app, MessageSettingActivity::class.java)).setup().get()

    @Test
    fun titleNamesTheAppAndTheRowsOpenTheNoticeCenterAndTheSystemSettings() {
        val activity = start()
        assertEquals("微双开关闭后，开启以下设置仍可及时收到消息", activity.findViewById<TextView>(R.id.item_setting_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_message_setting_course).visibility)

        activity.findViewById<View>(R.id.rl_notice_center).performClick()
        assertEquals(NotifySettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        for (maker in listOf("Google", "HUAWEI")) {
            ShadowBuild.setManufacturer(maker)
            activity.findViewById<View>(R.id.rl_system_message_setting).performClick()
            val settings = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
            // The settings screen is aimed at this app through EXTRA_APP_PACKAGE.
            assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        }
    }

    @Test
    fun theCourseRowIsHiddenBeforeApi26() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            // start() runs after the change, so the activity's creation sees level 25.
            assertEquals(View.GONE, start().findViewById<View>(R.id.rl_message_setting_course).visibility)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
