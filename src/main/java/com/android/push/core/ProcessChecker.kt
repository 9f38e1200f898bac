package com.android.push.core

import android.content.Context
import android.content.pm.PackageManager
import com.syretix.weif.ProcessUtil

/** Process and manifest meta-data helpers of push. */
object ProcessChecker {
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = ProcessUtil.isMainProcess(context)

    /**
     * The app's manifest meta-data [key] as text, less [prefix]; null when absent. aapt stores
     * numeric values as numbers (a value written with a leading "\ " stays text).
     */
    @JvmStatic
    fun getMetaData(context: Context, key: String, prefix: String = ""): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A numeric value such as 123 comes back as "123"; the prefix is removed only where it
        // leads.
        @Suppress("DEPRECATION")
        return info.metaData?.get(key)?.toString()?.removePrefix(prefix)
    }
}
