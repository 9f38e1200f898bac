/*
 * Tests AboutActivity as the Mine tab opens it, through the package's implicit "show_about"
 * action. First the test proves that this action resolves to this activity. The test stores a
 * value under "qg" in appsConfig and a version name in PrefsHelper. It then checks the shown texts
 * and that each of the three link rows opens an ACTION_VIEW intent for its CommonData URL. Last,
 * it checks that back finishes the screen and records in PrefsHelper that the page was seen,
 * together with the stored version.
 */
package com.syretix.weif.ad

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.bytedancebi.PageNameProvider
import com.galtenor.kxqp.util.CommonData
import com.syretix.weif.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the screen the way the Mine tab does: the package's "show_about" action. */
    private fun start(): AboutActivity {
        // Starting from an application context needs FLAG_ACTIVITY_NEW_TASK, and setPackage keeps
        // resolution inside this app.
        val intent = Intent("show_about").setPackage(app.packageName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // Resolving first proves the manifest maps the action to AboutActivity; building the
        // activity directly would pass even without that filter.
        assertEquals(AboutActivity::class.java.name, target)
        return Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheAppOpensItsLinksAndBackSavesThatAboutWasSeen() {
        // commit writes at once, so the value is stored before the activity reads it.
        app.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit().putString("qg", "123456789").commit()
        PrefsHelper.getInstance(app).putString("mVerName", "2.1.0")
        val activity = start()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("微双开", text(R.id.tv_app_name))
        // The screen shows "V 1.0.0", not the stored "2.1.0", so tv_version is not filled from
        // mVerName.
        assertEquals("V 1.0.0", text(R.id.tv_version))
        assertEquals(app.getString(R.string.app_record_number), text(R.id.app_record_number))
        assertEquals("123456789", text(R.id.qq_group))
        assertEquals("关于", (activity as PageNameProvider).pageName)

        for ((id, url) in listOf(R.id.tv_protocol to CommonData.APP_SERVICE_PROTOCOL_18_URL,
                R.id.tv_privacy to CommonData.PRIVACY_18_URL, R.id.tv_privacy_summary to CommonData.PRIVACY_SUMMARY_MAJIA_URL)) {
            activity.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each loop round sees only the
            // start caused by its own click.
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
        }

        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
        // The seen flag and seeVn, which must equal the stored mVerName, are checked after back.
        assertTrue(PrefsHelper.getInstance(app).getBoolean("isSeeAbout", false))
        assertEquals("2.1.0", PrefsHelper.getInstance(app).getString("seeVn", ""))
    }
}
