/*
 * Checks the app's start under Robolectric. By default the application must be App, be
 * GlobalConfig's context, build a Retrofit client and let MainActivity inflate its container, all
 * without logging a launch event. With AgreedApp as the application, the launch event must appear
 * once the main looper has run. A third test runs two content-provider authorities through an
 * insert, query, type lookup and delete. Backend.start runs once before any test, so network calls
 * made during start have a server to reach.
 */
package com.syretix.weif

import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.util.RetrofitUtil
import com.syretix.weif.server.Backend
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A getter, so each use reads the application Robolectric made for the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun newUserStartSetsUpTheAppAndShowsTheLauncher() {
        assertTrue(app is App)
        assertEquals(app, GlobalConfig.getContext())
        assertNotNull(RetrofitUtil.create())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.container))
        // Nothing is reported before the user agreed.
        assertTrue(AppLog.getEvents().none { it.startsWith("da_app_start") })
    }

    @Test
    @Config(application = AgreedApp::class)
    fun agreedUserStartReportsTheLaunch() {
        // Draining the main looper first lets any work queued during start run before the event
        // log is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppLog.getEvents().any { it.startsWith("da_app_start") })
    }

    @Test
    fun providersForwardToTheAdSdkProviders() {
        val resolver = app.contentResolver
        for (authority in listOf("com.syretix.weif.umunionprovider", "com.syretix.weif.umunionfileprovider")) {
            val uri = Uri.parse("content://$authority/items")
            resolver.insert(uri, ContentValues().apply { put("name", "a") })
            // The projection asks only for name, so column 0 must hold the "a" that was just
            // inserted.
            resolver.query(uri, arrayOf("name"), null, null, null)!!.use {
                assertTrue(it.moveToFirst())
                assertEquals("a", it.getString(0))
            }
            assertEquals("vnd.android.cursor.dir/items", resolver.getType(uri))
            // With no selection the delete must report exactly one row, so each authority holds
            // only the row this loop inserted.
            assertEquals(1, resolver.delete(uri, null, null))
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once for the class, before the first test.
            Backend.start()
        }
    }
}
