package com.android.app.mirror.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.app.mirror.MirrorProducerCore
import com.android.packages.PackageInfoUtil
import com.example.bytedancebi.PageNameProvider
import com.syretix.weif.R

/**
 * The make-clone screen: it makes the independent clone of an app for a uid, installs it and
 * launches it, or only launches the clone already made. The work is MirrorProducerCore's; the
 * screen hands it its start, its lifecycle and the results it gets back.
 */
class MirrorProducerActivity : FragmentActivity(), PageNameProvider {
    private lateinit var core: MirrorProducerCore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mirror_producer)
        val status = findViewById<TextView>(R.id.tv_status)
        core = MirrorProducerCore(application, this, getPageName())
        // The same callback goes to both calls: once the clone is made, the status turns to
        // installing.
        val produced = Runnable { status.setText(R.string.mirror_installing) }
        core.startMirror(intent, produced)
        // The core leaves making WeChat's clone to this screen.
        if (core.isWeChat() && !intent.getBooleanExtra("for_launch", false)) {
            core.startProduce(produced)
        }
    }

    override fun onResume() {
        super.onResume()
        core.onResume(null)
    }

    override fun onPause() {
        super.onPause()
        core.onPause()
    }

    override fun onStop() {
        super.onStop()
        core.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        core.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        core.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        core.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * This text is the page name reported for this screen; changing it changes the reports.
     */
    override fun getPageName(): String = "制作分身界面"

    companion object {
        /** Makes the clone of the installed app pkgName for uid; replace updates a made one. */
        @JvmStatic
        fun startActivity(context: Context, pkgName: String, replace: Boolean, uid: Int) {
            // The installed app's PackageInfo rides along as "mirror"; it is null when pkgName is
            // not installed.
            start(context, intent(context, pkgName, uid)
                .putExtra("mirror", PackageInfoUtil.getPackageInfo(context, pkgName))
                .putExtra("replace", replace))
        }

        /** Launches the clone of pkgName for uid that was made before. */
        @JvmStatic
        fun startForLaunch(context: Context, pkgName: String, uid: Int) {
            // No "mirror" or "replace" extras: the core only launches the clone already made.
            start(context, intent(context, pkgName, uid).putExtra("for_launch", true))
        }

        private fun intent(context: Context, pkgName: String, uid: Int) =
            Intent(context, MirrorProducerActivity::class.java).putExtra("pkgName", pkgName).putExtra("uid", uid)

        private fun start(context: Context, intent: Intent) {
            // A context that is not an activity, such as the application, needs a new task, or
            // Android throws on start.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
