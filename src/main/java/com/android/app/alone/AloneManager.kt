/*
 * Builds the launch intent for a cloned app and keeps an install type for each clone.
 * createMirrorIntent checks the package and uid and records a launch. It then reads two attribute
 * values and a sandbox id for that uid and package from the VMFU instance, and packs them into a
 * new bundle with a binder, the agreement flag and an info string; that bundle replaces the
 * intent's extras. The install type is stored under a key built from package and uid, so clones of
 * one package under different uids keep separate types. The rest of the functions are native
 * declarations.
 */
package com.android.app.alone

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdConfigUtil
import com.galtenor.kxqp.util.AgreementUtil
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ads.interstitial.HomeAdSupportChecker
import com.syretix.weif.common.SpM
import com.syretix.weif.info.PhoneInfoUser
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.util.LogUtil
import com.syretix.weif.util.VMFU

object AloneManager {
    private const val TAG = "AloneManager"

    @JvmStatic
    fun createMirrorIntent(
        context: Context?, pkgName: String?,
        uid: Int, from: Int, intent: Intent
    ): Intent {
        Log.d(TAG, "createMirrorIntent: $pkgName, $uid, $from, $intent")
        // A null or empty package, or a negative uid such as -1, returns the caller's intent
        // untouched: no launch is counted and no extras are replaced.
        if (TextUtils.isEmpty(pkgName) || uid < 0) {
            Log.e(TAG, "createMirrorIntent: pkgName is empty or uid < 0")
            return intent
        }
        AdConfigUtil.recordLaunchCount(context)
        val allow: Long? =
            VMFU.getInstance(GlobalConfig.getContext()).getAttribute(uid, pkgName)
        val disallow: Long? = VMFU.getInstance(GlobalConfig.getContext())
            .getDisallowAttribute(uid, pkgName)
        val sandboxId: Int = VMFU.getInstance(context).getSandbox(uid, pkgName)
        LogUtil.debug(
            TAG,
            "onCreate: " + sandboxId + ", " + (allow?.toString(2))
                    + ", " + (disallow?.toString(2)) + ", " + uid + ", " + pkgName
        )
        val bundle = Bundle()
        // A null value leaves its key out of the bundle instead of storing a default.
        if (allow != null) {
            bundle.putLong("attribute", allow)
        }
        if (disallow != null) {
            bundle.putLong("attribute2", disallow)
        }
        bundle.putInt("sandbox", sandboxId)
        bundle.putStringArray("paths", null)
        // The lambda handed to createBinder calls the private native a with the same from, uid and
        // package.
        bundle.putBinder(
            "binder", HomeAdSupportChecker()
                .createBinder(
                    from,
                    uid
                ) { a(from, uid, pkgName) })
        bundle.putBoolean("userAgree", AgreementUtil.isUserAgreed(context))
        // Any exception while building the info is printed and only the "biInfo" entry is skipped;
        // the intent is still returned. A null result also leaves the entry out.
        try {
            val biInfo =
                HomeAdSupportChecker().buildBiInfo(context, PhoneInfoUser.getPhoneInfo(context))
            if (biInfo != null) {
                bundle.putString("biInfo", biInfo.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // replaceExtras discards every extra the caller had put on the intent, so "from" must be
        // added after it. The same intent object is changed and returned.
        intent.replaceExtras(bundle)
        intent.putExtra("from", from)
        return intent
    }

    /**
     * Installs the app with the chosen type: the type is kept for the app's clone (package and
     * uid) and set on it. Making an independent clone (type 1) is then started by the caller.
     */
    @JvmStatic
    fun install(context: Context, appInfo: AppInfo, type: Int) {
        saveInstallType(context, appInfo, type)
        appInfo.appInstallType = type
    }

    /** Keeps the install type of the clone (package and uid) in the "app_info" prefs. */
    @JvmStatic
    fun saveInstallType(context: Context, appInfo: AppInfo, type: Int) {
        SpM.putInt(context, "app_info", "install_type_${appInfo.appPackageName}_${appInfo.uid}", type)
    }

    /** The kept install type of the clone (package and uid); -1 when none was chosen. */
    @JvmStatic
    fun getInstallType(context: Context, pkg: String, uid: Int): Int =
        SpM.getInt(context, "app_info", "install_type_${pkg}_$uid", -1)

    /** The install type's name: 0 built-in engine, 1 independent, 2 cloud; -1 not chosen yet. */
    @JvmStatic
    fun getInstallTypeName(type: Int): String = when (type) {
        0 -> "内置分身"
        1 -> "独立分身"
        2 -> "云端分身"
        else -> "未选择"
    }

    // Implemented in native code.
    external fun a(context: Context?, info: AppInfo?, userId: Int)
    private external fun b(context: Context?, pkgName: String?, userId: Int): Boolean
    external fun a(): Boolean
    external fun a(context: Context?, pkgName: String?, ability: String?): PackageInfo?
    external fun a(
        context: Context?, pkgName: String?,
        userId: Int, sandbox: Int
    )

    external fun a(uid: Int): String?
    external fun a(context: Context?, pkgName: String?, userId: Int): Int
    @JvmStatic
    private external fun a(from: Int, uid: Int, pkgName: String?)
}
