package com.syretix.weif

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtenor.kxqp.util.AgreementUtil
import com.syretix.weif.ui.MainActivity
import com.syretix.weif.server.Backend
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (see README): starts the app under Robolectric as a user would, once for a
 * new user and once for a user who agreed to the privacy terms before, prints the init log and
 * what the launcher screen shows and then its Mine tab, and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() = launch("start-new-user")

    @Test
    @Config(application = AgreedApp::class)
    fun startAfterAgreement() = launch("start-agreed-user")

    private fun launch(name: String) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posts delayed by up to 1 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The backend's replies (the home's suggested apps) come in on the main looper.
        repeat(10) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("=== $name: ${activity.javaClass.name} shows:")
        printScreen(activity)
        shot(activity, "target/$name.png")
        activity.findViewById<View>(R.id.tab_mine).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("=== $name: the Mine tab shows:")
        printScreen(activity)
        shot(activity, "target/$name-mine.png")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }

        /** Prints the visible views of the activity's window, one a line, indented by depth. */
        fun printScreen(activity: Activity) = printView(activity.window.decorView, 0)

        private fun printView(view: View, depth: Int) {
            // An invisible view hides its whole subtree, so its children are not visited.
            if (view.visibility != View.VISIBLE) return
            // NO_ID (-1) is skipped; runCatching covers ids that have no resource entry, where
            // getResourceEntryName throws.
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
            // A view with neither id nor text is not printed, but its children still are, one
            // level deeper.
            if (id != null || text != null) {
                println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), depth + 1)
        }

        fun shot(activity: Activity, path: String) {
            val view = activity.window.decorView
            // createBitmap throws on a width or height of 0, as for a window not laid out; 1 keeps
            // the shot going.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The target/ folder must already exist, since FileOutputStream makes no folders.
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote $path")
        }
    }
}

/** The app as started by a user who agreed to the privacy terms on an earlier start. */
open class AgreedApp : App() {
    override fun attachBaseContext(base: Context) {
        // Written, with commit, before super.attachBaseContext, so App's start already finds the
        // terms agreed.
        base.getSharedPreferences(AgreementUtil.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(AgreementUtil.KEY_AGREED, true).commit()
        super.attachBaseContext(base)
    }
}
