/*
 * Checks the clone-making flow end to end under Robolectric. The home screen starts
 * MirrorProducerActivity for an installed app. That screen builds a standalone APK in the
 * background and hands it to the system installer. When ACTION_PACKAGE_ADDED arrives for the clone
 * package, it launches the clone for a result with a fixed set of extras. The second test covers a
 * clone that is already installed: it is launched at once and no APK file is written.
 * Backend.start() runs once for the class before any test.
 */
package com.android.app.mirror

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.android.app.alone.producer.Producer
import com.android.app.mirror.ui.MirrorProducerActivity
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.server.Backend
import com.syretix.weif.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Properties
import java.util.zip.ZipInputStream

/** Making an independent clone, as the home starts it, through install and launch. */
@RunWith(RobolectricTestRunner::class)
class MirrorProducerTest {
    /**
     * Built per test instance, so each test gets a fresh, resumed home; setup() runs create, start
     * and resume.
     */
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Packages and activities added through this shadow are what the app's own PackageManager
     * queries return.
     */
    private val pm = shadowOf(home.packageManager)

    /**
     * Besides registering pkg.Main, this installs a PackageInfo whose nonLocalizedLabel is the
     * given label, so label lookups for the package return it.
     */
    private fun installApp(pkg: String, label: String) {
        val main = ComponentName(pkg, "$pkg.Main")
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        pm.addActivityIfNotPresent(main)
        // The MAIN/LAUNCHER filter lets a launcher-intent query resolve to pkg.Main, the component
        // the launch assertions expect.
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun theScreenMakesTheCloneWithBadgeAndLabelInstallsItAndLaunchesItWithTheEnginesExtras() {
        installApp("com.example.game", "游戏")
        // Makes canRequestPackageInstalls() report true for the app.
        pm.setCanRequestPackageInstalls(true)
        // The last argument shows up everywhere downstream: 1 gives the file
        // com.example.game_1.apk, getAlonePkgName(..., 1) and the label suffix 2; the second
        // test's 2 gives suffix 3.
        MirrorProducerActivity.startActivity(home, "com.example.game", false, 1)
        // The screen is built from the exact intent home started, so it receives the same extras.
        val screen = Robolectric.buildActivity(MirrorProducerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        // The clone is made in the background, then handed to the system's installer.
        var installer: Intent? = null
        // Polls for up to 20 s. Each round sleeps 10 ms so the background build can progress, then
        // idles the main looper so callbacks it posted run. Without the idle, the installer intent
        // would never be started.
        val end = System.currentTimeMillis() + 20000
        while (installer == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            installer = shadowOf(screen).nextStartedActivity
        }
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        val props = Properties()
        var icon: android.graphics.Bitmap? = null
        assertEquals("content://com.syretix.weif.fileprovider/alone/com.example.game_1.apk", installer.data.toString())
        // Entries are read one at a time. icon.png is decoded as a bitmap, and every other entry
        // is merged into one Properties, where a later key overwrites an earlier one.
        ZipInputStream(File(home.filesDir, "alone/com.example.game_1.apk").inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach {
                if (it.name == "icon.png") icon = BitmapFactory.decodeStream(zip) else props.load(zip)
            }
        }
        val clone = Producer.getAlonePkgName("com.example.game", 1)
        assertEquals(clone, props.getProperty("package"))
        assertEquals("游戏独立版2", props.getProperty("label"))
        // The badge sits at the lower right of the icon.
        assertEquals(Color.parseColor("#FFD54F"), icon!!.getPixel(icon!!.width * 68 / 100, icon!!.height * 8 / 10) or 0xFF000000.toInt())

        // The system installs it and says so.
        installApp(clone, "游戏独立版2")
        // Stands in for the system finishing the install: the clone is registered first so it can
        // be resolved, then the package: broadcast reaches the screen's receiver.
        home.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", clone, null)))
        shadowOf(Looper.getMainLooper()).idle()
        // The launch uses startActivityForResult, so it shows up here and not in
        // nextStartedActivity.
        val launch = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ComponentName(clone, "$clone.Main"), launch.intent.component)
        assertEquals(MirrorProducerCore.REQUEST_CODE_LAUNCH, launch.requestCode)
        val extras = launch.intent.extras!!
        assertEquals(2, extras.getInt("from"))
        // The -1 defaults make a missing extra fail the assertion instead of reading as 0.
        assertEquals(0L, extras.getLong("attribute", -1))
        assertEquals(0, extras.getInt("sandbox", -1))
        assertNotNull(extras.getBinder("binder"))
        // Only the key's presence is checked, not its value.
        assertTrue(extras.containsKey("userAgree"))
    }

    @Test
    fun aTapOnAMadeCloneLaunchesItWithoutMakingItAgain() {
        val clone = Producer.getAlonePkgName("com.example.game", 2)
        // The clone is already on the device, so the screen is expected to launch it without
        // building anything.
        installApp(clone, "游戏独立版3")
        InstallTypeHelper.onItemClick(home, AppInfo("com.example.game", 2))
        val screen = Robolectric.buildActivity(MirrorProducerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val launch = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ComponentName(clone, "$clone.Main"), launch.intent.component)
        assertEquals(2, launch.intent.getIntExtra("from", -1))
        // The missing APK proves no build ran for uid 2.
        assertFalse(File(home.filesDir, "alone/com.example.game_2.apk").exists())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
