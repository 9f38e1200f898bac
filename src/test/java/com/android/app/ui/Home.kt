package com.android.app.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syretix.weif.R
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.AppListStore
import com.syretix.weif.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The clones kept from an earlier start: (package, uid, name) each. */
fun storeClones(vararg clones: Triple<String, Int, String>) =
    AppListStore.save(RuntimeEnvironment.getApplication(), clones.map { (pkg, uid, name) -> AppInfo(pkg, uid).apply { appName = name } })

/** Puts the app on the device with a launcher activity, pkg.Main. */
fun installApp(pkg: String): ComponentName {
    // Without the MAIN/LAUNCHER filter the package manager would not resolve a launch intent for
    // pkg.
    val main = ComponentName(pkg, "$pkg.Main")
    shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
        addActivityIfNotPresent(main)
        addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
    return main
}

/**
 * Idling after setup runs the tasks the home posts while starting.
 */
fun startHome(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The grid's cells as laid out now (the main looper need not run). */
fun MainActivity.cells(): List<View> {
    val grid = findViewById<RecyclerView>(R.id.home_grid)
    // The grid is measured at its current size and laid out by hand, so the RecyclerView binds its
    // children without the looper running. Only attached children are returned.
    grid.measure(View.MeasureSpec.makeMeasureSpec(grid.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(grid.height, View.MeasureSpec.EXACTLY))
    grid.layout(grid.left, grid.top, grid.right, grid.bottom)
    return (0 until grid.childCount).map { grid.getChildAt(it) }
}

/** The shown names, in grid order; an empty cell shows none. */
fun MainActivity.names() = cells().map { it.findViewById<TextView>(R.id.tv_item_name).takeIf { v -> v.visibility == View.VISIBLE }?.text?.toString() }

/**
 * Throws NoSuchElementException when no laid-out cell shows the name.
 */
fun MainActivity.cell(name: String) = cells().first { it.findViewById<TextView>(R.id.tv_item_name).text == name }
