/*
 * Checks that UpdateActivity is declared in the manifest and that it closes when DownloadCleaner
 * has no pending update. The test then records a copy of this app's own APK as pending. The
 * reopened screen must name the app with a count of 1 in the update_pending_app text.
 */
package com.syretix.weif.ad

import android.content.Intent
import android.widget.TextView
import com.syretix.weif.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val intent = Intent(app, UpdateActivity::class.java)

    @Test
    fun startedWithAPendingUpdateShowsItAndWithNoneCloses() {
        // The explicit intent must resolve, so the activity is declared in the manifest.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        // With nothing pending, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get().isFinishing)

        // The downloaded APK: a copy of this app's own package.
        val apk = File(app.cacheDir, "update.apk").also { File(app.applicationInfo.sourceDir).copyTo(it, true) }
        // Recorded with the copy's path and this app's package name, so the screen has a real
        // package file to read.
        DownloadCleaner.getInstance(app).setPendingUpdate(PendingUpdate(apk.path, app.packageName))
        val activity = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        // The expected text is update_pending_app filled with the app name and 1.
        assertEquals(app.getString(R.string.update_pending_app, "微双开", 1), activity.findViewById<TextView>(R.id.tv_update_app).text.toString())
    }
}
